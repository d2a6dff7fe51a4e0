package com.obrevik.posv3.ui.common

internal class ItemsContentTypeLambda(private val items: List<Any>) : (Int) -> Any? {
    // Items carry no content type; the index is still looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index therefore throws here, as in the key lookup.
        items[index]
        return null
    }
}
