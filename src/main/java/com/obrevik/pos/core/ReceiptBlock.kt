/*
 * Models the kinds of receipt block as a sealed set of immutable data cases, so an exhaustive when
 * can handle every case without an else branch.
 */
package com.obrevik.pos.core

sealed class ReceiptBlock {
    data class Line(val cell: ReceiptCell, val spaceBelow: Long) : ReceiptBlock() {
        companion object
    }

    data class Row(val table: Long, val cells: List<ReceiptCell>, val id: String) : ReceiptBlock() {
        companion object
    }

    data class Barcode(val text: String, val height: Long, val modules: Long, val bars: List<Long>) : ReceiptBlock() {
        companion object
    }

    data class VoidMark(val lines: List<ReceiptCell>) : ReceiptBlock() {
        companion object
    }

    // A logo image referenced by file name.
    data class Logo(val file: String) : ReceiptBlock() {
        companion object
    }

    /**
     * This companion and the empty companion on each case can carry extension members.
     */
    companion object
}
