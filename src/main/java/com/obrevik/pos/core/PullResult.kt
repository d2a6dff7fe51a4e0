/*
 * Carries one parsed pull response: acceptance, counts, cursor, a more flag, removed values,
 * status and error text.
 */
package com.obrevik.pos.core

/** The parsed pull response. */
data class PullResult(
    var accepted: Boolean,
    var applied: UInt,
    var skipped: UInt,
    var cursor: Long,
    var more: Boolean,
    var removed: List<Long>,
    var status: UShort,
    var error: String,
    var message: String,
) {
    companion object
}
