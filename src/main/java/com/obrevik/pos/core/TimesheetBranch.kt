/*
 * Pairs a numeric location id with a name, compared by value.
 */
package com.obrevik.pos.core

data class TimesheetBranch(
    var locationId: Long,
    var name: String,
) {
    companion object
}
