/*
 * Holds one stock adjustment; every field defaults, so StockChange() builds an empty one.
 */
package com.obrevik.pos.core

data class StockChange(var locationId: Long? = null, var change: String = "", var reason: String = "", var note: String = "") {
    companion object
}
