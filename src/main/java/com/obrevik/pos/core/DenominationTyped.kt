package com.obrevik.pos.core

/**
 * One line of the drop count as the cashier typed it: the denomination
 * value and the quantity as raw text.
 */
public data class DenominationTyped (
    public var `value`: kotlin.Long,
    public var `pieces`: kotlin.String
) {
    /**
     * Left empty so that extension functions can be attached to the type.
     */
    companion object
}
