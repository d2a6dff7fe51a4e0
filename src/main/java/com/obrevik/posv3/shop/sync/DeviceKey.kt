package com.obrevik.posv3.shop.sync

/** The platform name this app reports. */
const val PLATFORM = "android"

/**
 * This desk's signing key, held where it cannot be copied out. The store it is held in is
 * reported as the key itself tells it, never picked for it.
 */
interface DeviceKey {
    /** Signs [data] with this desk's key. */
    fun sign(data: ByteArray): ByteArray

    /** The encoded public key. */
    fun publicKey(): ByteArray

    /** The protection the key is under: `strongbox`, `tee`, or `software`. */
    val keyStore: String
}
