/*
 * Holds list layout settings returned by screen: columns, page size, currency symbol and two
 * flags.
 */
package com.obrevik.pos.core

data class GiftcardsScreen (
    var `columns`: List<ListColumn>, 
    var `pageSize`: kotlin.Long, 
    var `currencySymbol`: kotlin.String, 
    var `series`: kotlin.Boolean, 
    var `canSuggest`: kotlin.Boolean
) {
    companion object
}
