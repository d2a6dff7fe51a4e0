/*
 * Maps a row index to a content type by reading the item at that index; an out-of-range index
 * throws.
 */
package com.obrevik.posv3.ui.common

private class ItemsIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = items[i]?.let { null }
}
