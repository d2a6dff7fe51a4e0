/*
 * Mutable closing input whose three strings, remark included, and denomination list all default to
 * empty.
 */
package com.obrevik.pos.core

data class ClosingFields(
    var closedAmountCash: String = "",
    var denominations: List<DenominationTyped> = emptyList(),
    var gcashCounted: String = "",
    var remark: String = ""
) {
    companion object
}
