/*
 * Adapts an index-and-item span function into the grid's index-only span lambda, reading
 * items[index] on each call.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

fun officeGridSpan(
    items: List<Any?>,
    span: LazyGridItemSpanScope.(index: Int, item: Any?) -> GridItemSpan,
): LazyGridItemSpanScope.(Int) -> GridItemSpan = { index ->
    span(index, items[index])
}
