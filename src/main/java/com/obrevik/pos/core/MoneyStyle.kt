package com.obrevik.pos.core

// Display settings for a currency: symbol, number of decimals and thousands grouping.
data class MoneyStyle (
    var symbol: kotlin.String, 
    var decimals: kotlin.UByte, 
    var thousands: kotlin.Boolean
) {
    /**
     * decimals is unsigned, 0 to 255; the empty companion allows extensions.
     */
    companion object
}
