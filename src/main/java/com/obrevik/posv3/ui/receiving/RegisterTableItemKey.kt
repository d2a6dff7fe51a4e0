/*
 * Gives the key for an index by passing that index and its item to key.
 */
package com.obrevik.posv3.ui.receiving

internal class RegisterTableItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p0: Int): Any? {
        return key(p0, items[p0])
    }
}
