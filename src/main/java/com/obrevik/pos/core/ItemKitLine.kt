package com.obrevik.pos.core

/** A line of kit items as the form edits it. */
data class ItemKitLine(
    var itemId: Long,
    var name: String = "",
    var kitSequence: String = "",
    var quantity: String = "",
) {
    /**
     * Empty companion; kitSequence and quantity are held as unparsed text and default to blank.
     */
    companion object
}
