package com.obrevik.posv3.ui

// Key lookup for an indexed grid item: passes the index and the item to the key selector.
internal class GridItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The selector gets both the index and its item; an index outside items throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
