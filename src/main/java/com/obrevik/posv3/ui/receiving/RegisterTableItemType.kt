/*
 * Gives null as the type for every index of items.
 */
package com.obrevik.posv3.ui.receiving

internal class RegisterTableItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p0: Int): Any? {
        items[p0]
        return null
    }
}
