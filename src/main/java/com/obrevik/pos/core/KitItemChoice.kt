package com.obrevik.pos.core

/**
 * An item choice with its display label.
 */
data class KitItemChoice (
    var itemId: Long, 
    var label: String
) {
    /**
     * Empty companion so extension functions can be declared on the type.
     */
    companion object
}
