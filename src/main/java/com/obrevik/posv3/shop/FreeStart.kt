/*
 * Holds the free-plan setup form's raw field values, with defaults for a blank form, and derives
 * trimmed owner details from them.
 */
package com.obrevik.posv3.shop

import com.obrevik.pos.core.StandaloneOwner

/** What the free-plan form is holding. */
data class FreeStart(
    val shopName: String = "",
    val branchName: String = "",
    val language: String = "en-US",
    val firstName: String = "",
    val lastName: String = "",
    val username: String = "",
    val email: String = "",
    val phone: String = "",
    val password: String = "",
    val repeatPassword: String = "",
) {
    val owner: StandaloneOwner get() = StandaloneOwner(
        firstName.trim(), lastName.trim(), username.trim(), email.trim(), phone.trim(),
    )
    /**
     * Joins the non-empty trimmed names with one space, so " Ana " and "" give "Ana".
     */
    val ownerName: String get() = listOf(firstName.trim(), lastName.trim())
        .filter { it.isNotEmpty() }.joinToString(" ")
}
