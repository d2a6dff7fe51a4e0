/*
 * Mutable query settings whose fields all default to an empty string or zero, so it can be built
 * with no arguments.
 */
package com.obrevik.pos.core

data class AttributesQuery(
    var search: String = "", var sort: String = "", var order: String = "",
    var limit: Long = 0, var offset: Long = 0, var status: String = "") {
    companion object
}
