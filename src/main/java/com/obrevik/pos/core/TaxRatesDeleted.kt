package com.obrevik.pos.core

/* Result of deleting tax rates: the `done` figure plus the toast to show. */
data class TaxRatesDeleted(var done: Long, var toast: Toast) {
    /**
     * Empty companion lets extension functions be called on the type name.
     */
    companion object
}
