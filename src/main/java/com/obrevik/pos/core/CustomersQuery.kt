/*
 * Every field has a default, so CustomersQuery() gives empty search, sort and order strings and
 * zero limit and offset.
 */
package com.obrevik.pos.core

data class CustomersQuery(
    var search: String = "",
    var sort: String = "",
    var order: String = "",
    var limit: Long = 0L,
    var offset: Long = 0L,
) {
    companion object
}
