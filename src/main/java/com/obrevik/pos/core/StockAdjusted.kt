/*
 * Sealed set of stock adjustment outcomes, so a when expression over it can cover every case
 * without an else branch.
 */
package com.obrevik.pos.core

/** Result of a stock adjustment. */
sealed class StockAdjusted {
    data class Saved(val toast: Toast, val oldText: String, val totalText: String) : StockAdjusted() {
        companion object
    }

    data class Refused(val form: StockForm) : StockAdjusted() {
        companion object
    }

    object NotFound : StockAdjusted()

    companion object
}
