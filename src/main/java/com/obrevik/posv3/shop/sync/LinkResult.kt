package com.obrevik.posv3.shop.sync

/**
 * How an attempt to follow a shop link was answered.
 */
sealed class LinkResult {
    /**
     * The link led to a shop; root and shopName are kept as the answer gave them.
     */
    data class Found(val root: String, val shopName: String) : LinkResult()
    /** reached, but not a Radiance server */
    data object NotRadiance : LinkResult()
    /** reached a Radiance server, but it has no shop to offer */
    data object NoShop : LinkResult()
    data class Invalid(val wordKey: String) : LinkResult()
    data object Offline : LinkResult()
    data object TimedOut : LinkResult()
    /**
     * The server answered, and status holds what it answered with.
     */
    data class ServerError(val status: Int) : LinkResult()
}
