package com.obrevik.posv3.ui.common

/** A filter picked from a set of checkable options. */
class ListFilters(
    val label: String,
    val options: List<Option<String>>,
    val chosen: Set<String>,
    val noneText: String,
    /** The test tag for the filter's controls. */
    val tag: String = "FilterButton",
    val onChange: (Set<String>) -> Unit
)
