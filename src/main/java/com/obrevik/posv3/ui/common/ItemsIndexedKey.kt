/*
 * Turns an (index, row) key function into an index-only lookup over items.
 */
package com.obrevik.posv3.ui.common

private class ItemsIndexedKey<Row>(
    private val key: (Int, Row) -> Any,
    private val items: List<Row>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
