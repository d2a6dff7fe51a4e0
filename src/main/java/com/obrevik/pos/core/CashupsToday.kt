package com.obrevik.pos.core

/**
 * Returned by both today and chooseBranch, so both calls yield one shape.
 */
data class CashupsToday(
    var dayText: String,
    /** The current branch, or null. */
    var branch: Choice?,
    var branches: List<Choice>,
    /** A stale shift to surface, or null. */
    var stale: StaleShiftCard?,
    var buttons: List<ShiftButton>,
    var done: Boolean,
    var shifts: List<ShiftCard>,
    var ewalletsNone: Boolean,
    var ewalletsCanSettings: Boolean,
    var ewalletsHere: Boolean,
) {
    companion object
}
