package com.obrevik.posv3.ui.cashups

private class IndexedItemContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The item is read only for its index check; no content type is given.
        items[i]
        // Every index yields null, so no item is told apart by type.
        return null
    }
}
