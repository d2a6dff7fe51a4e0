/*
 * Mutable data holder grouping a cell's parts with its span, alignment, size, rules above and
 * below, and id.
 */
package com.obrevik.pos.core

data class ReceiptCell(
    var parts: List<ReceiptPart>,
    var span: Long,
    var align: ReceiptAlign,
    var size: Long,
    var ruleAbove: ReceiptRule,
    var ruleBelow: ReceiptRule,
    var id: String
) {
    companion object
}
