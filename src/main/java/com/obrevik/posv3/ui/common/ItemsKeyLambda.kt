/*
 * Looks up the item at an index and returns key(index, item).
 */
package com.obrevik.posv3.ui.common

internal class ItemsKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
