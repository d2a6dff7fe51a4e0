/*
 * Mutable record of a key, its argument list, display text and bold flag.
 */
package com.obrevik.pos.core

data class ReceiptPart(
    var key: String,
    var args: List<String>,
    var text: String,
    var bold: Boolean
) {
    companion object
}
