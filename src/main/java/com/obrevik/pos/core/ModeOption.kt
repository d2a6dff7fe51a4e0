package com.obrevik.pos.core

// A sale mode paired with the key of its label.
data class ModeOption(
    var mode: SaleMode, 
    var labelKey: String
) {
    /**
     * The empty companion lets callers declare extension functions on ModeOption.Companion.
     */
    companion object
}
