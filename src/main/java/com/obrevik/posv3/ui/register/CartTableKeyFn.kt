package com.obrevik.posv3.ui.register

/** Maps a table row's index to the key of the item at that index. */
internal class CartTableKeyFn(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any { override fun invoke(i: Int): Any = key(i, items[i]) }
