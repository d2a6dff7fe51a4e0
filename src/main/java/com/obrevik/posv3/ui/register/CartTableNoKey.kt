package com.obrevik.posv3.ui.register

/** Content type for each table row: none (the item is still read). */
internal class CartTableNoKey(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Reading the item still throws for an index outside the list.
        items[i]
        return null
    }
}
