/*
 * Adapts an index-and-item key function into the index-only form that lazy grids take.
 */
package com.obrevik.posv3.ui

fun officeGridKey(
    items: List<Any?>,
    key: (index: Int, item: Any?) -> Any,
): (Int) -> Any = { index -> key(index, items[index]) }
