package com.obrevik.pos.core

/**
 * A single referral entry with its status and optional paid message.
 */
data class Referral(
    var id: String,
    var business: String,
    var place: String,
    var status: String,
    var statusKey: String,
    var paid: PageMessage?,
) {
    /**
     * Empty companion lets extensions be reached through the Referral type name.
     */
    companion object
}
