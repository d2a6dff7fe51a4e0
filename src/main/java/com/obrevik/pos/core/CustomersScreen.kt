package com.obrevik.pos.core

/** The Customers list screen settings: columns, page size and currency symbol. */
data class CustomersScreen(
    var columns: List<ListColumn>, 
    var pageSize: Long, 
    var currencySymbol: String, 
) {
    companion object
}
