/*
 * Mutable sign-in result holding a success flag, person details, an unlock key, a token with its
 * expiry, and error text.
 */
package com.obrevik.pos.core

data class SignedInOnline(
    var ok: Boolean,
    var personId: Long,
    var name: String,
    var username: String,
    var signedInAt: Long,
    var unlockKey: ByteArray,
    var personToken: String,
    var tokenExpiresAt: Long,
    var error: String,
    var message: String,
)
