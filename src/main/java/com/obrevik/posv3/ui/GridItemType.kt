/*
 * Reports a null content type for every grid item index.
 */
package com.obrevik.posv3.ui

internal class GridItemType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
