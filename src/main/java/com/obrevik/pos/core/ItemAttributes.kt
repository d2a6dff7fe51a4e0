package com.obrevik.pos.core

/** The attribute fields to show for an item, plus the choices that can still be added on top. */
data class ItemAttributes(
    var fields: List<ItemAttributeField>,
    var addable: List<Choice>,
) {
    /**
     * Empty, but it lets extension functions be declared and called on ItemAttributes itself.
     */
    companion object
}
