package com.obrevik.pos.core

/**
 * The pairing response: identity, shop name and server time, or an error with its message.
 */
data class Paired(
    var ok: Boolean,
    var deviceId: Long,
    var idBase: Long,
    var shopName: String,
    var serverTime: Long,
    var error: String,
    var message: String,
) {
    /**
     * Empty companion lets extensions be called as Paired.name().
     */
    companion object
}
