/*
 * Mutable record of a table's id, column values, width, centering flag and spacing above and
 * below.
 */
package com.obrevik.pos.core

data class ReceiptTable(
    var id: String,
    var columns: List<Long>,
    var width: Long,
    var centered: Boolean,
    var spaceAbove: Long,
    var spaceBelow: Long
) {
    companion object
}
