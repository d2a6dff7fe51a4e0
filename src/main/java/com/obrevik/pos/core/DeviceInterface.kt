package com.obrevik.pos.core

/**
 * Sign-in on the till: the people it knows, offline unlock and online sign-in.
 */
interface DeviceInterface {
    fun file(): String

    /** The people this till can sign in as at [now]. */
    fun people(now: Long): List<OfflinePerson>

    fun recoveryOffered(): Boolean

    /** Online sign-in for [personId], saving [unlockKey] for later offline unlocks. */
    fun signInOnline(personId: Long, password: String, signedInAt: Long, unlockKey: ByteArray): Shop?

    /** The one-time recovery code. */
    fun takeRecoveryCode(): String?

    /** Offline unlock: match [password] against [personId]'s saved credentials. */
    fun unlock(personId: Long, password: String, now: Long): Shop?

    companion object
}
