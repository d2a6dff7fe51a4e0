package com.obrevik.posv3.ui.common

/**
 * A table's footer: its [tag], and how each column's footer cell is shown,
 * already formatted.
 */
class TableFooter<T>(
    val tag: String,
    val cell: (TableColumn<T>) -> String?,
)
