/*
 * Carries one parsed push response; only seq is nullable, so its absence stays distinct from any
 * number.
 */
package com.obrevik.pos.core

/** The parsed push response. */
data class PushResult(
    var accepted: Boolean,
    var appliedSeq: Long,
    var left: Long,
    var status: UShort,
    var error: String,
    var message: String,
    var seq: Long?,
) {
    companion object
}
