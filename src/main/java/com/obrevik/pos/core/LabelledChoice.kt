package com.obrevik.pos.core

/**
 * A value with the key of its label.
 */
data class LabelledChoice (
    var value: String, 
    var labelKey: String
) {
    /**
     * Empty companion so extension functions can be declared on the type.
     */
    companion object
}
