package com.obrevik.pos.core

/// The list screen's columns and page size.
data class SuppliersScreen(
    var columns: List<ListColumn>,
    var pageSize: Long
) {
    /**
     * The empty companion lets extensions be called on SuppliersScreen without an instance.
     */
    companion object
}
