package com.obrevik.posv3.ui.register

/** Maps a cart card's index to the key of the item at that index. */
internal class CartCardsKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any { override fun invoke(i: Int): Any = key(items[i]) }
