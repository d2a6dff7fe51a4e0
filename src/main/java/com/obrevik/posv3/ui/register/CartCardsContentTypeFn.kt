package com.obrevik.posv3.ui.register

/** Maps a cart card's index to the content type of the item at that index. */
internal class CartCardsContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
