package com.obrevik.posv3.shop.sync

/**
 * What came back from the shop's server. A status of 0 or less means the request never got
 * an answer.
 */
data class ServerAnswer(val status: Int, val body: String) {
    /**
     * A real response must carry a positive status to count as answered.
     */
    val answered: Boolean get() = status > 0
}
