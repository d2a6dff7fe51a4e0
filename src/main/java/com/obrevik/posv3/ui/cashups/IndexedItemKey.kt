/*
 * Maps an index to key(index, items[index]), so each key sees both; an index outside items throws
 * before key runs.
 */
package com.obrevik.posv3.ui.cashups

private class IndexedItemKey(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
