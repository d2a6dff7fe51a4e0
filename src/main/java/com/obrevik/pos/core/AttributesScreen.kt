/*
 * Mutable screen settings made of a list of columns, a page size and a read-only flag, with no
 * defaults, so every value must be given.
 */
package com.obrevik.pos.core

data class AttributesScreen(var columns: List<ListColumn>, var pageSize: Long, var readOnly: Boolean) {
    companion object
}
