package com.obrevik.posv3.ui.common

/** The free-text search a list can be given. */
class ListSearch(
    val label: String,
    val text: String,
    val onText: (String) -> Unit,
    val onSearch: (String) -> Unit,
    /** Whether the search offers the camera as well as typing. */
    val camera: Boolean = false
)
