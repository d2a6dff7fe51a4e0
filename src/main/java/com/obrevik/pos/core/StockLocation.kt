/*
 * Pairs a location id with a name; data-class equality compares both fields.
 */
package com.obrevik.pos.core

data class StockLocation(var locationId: Long, var name: String) {
	companion object
}
