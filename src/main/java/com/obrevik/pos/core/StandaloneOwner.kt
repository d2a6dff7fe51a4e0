package com.obrevik.pos.core

/** Owner account details for a standalone setup. */
data class StandaloneOwner(
    var firstName: String,
    var lastName: String,
    var username: String,
    var email: String = "",
    var phone: String = "",
) {
    /**
     * Email and phone default to empty, so only names and username are required.
     */
    companion object
}
