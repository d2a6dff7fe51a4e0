/*
 * Pairs a location id and name with its quantity, kept as text.
 */
package com.obrevik.pos.core

data class StockAt(var locationId: Long, var name: String, var quantityText: String) {
    companion object
}
