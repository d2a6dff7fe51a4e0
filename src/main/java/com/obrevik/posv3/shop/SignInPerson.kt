package com.obrevik.posv3.shop

/** One account on the sign-in screen. */
data class SignInPerson(
    val id: Long,
    val name: String,
    val usable: Boolean,
    val until: Long,
    val username: String?,
) {
    /** Whether this device can check the person's password itself; the list marks them with a lock. */
    val hasPin: Boolean get() = usable
}
