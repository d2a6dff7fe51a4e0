package com.obrevik.pos.core

/// The outcome of deleting suppliers, with the toast to show.
data class SuppliersDeleted(
    var done: Long,
    var toast: Toast
) {
    /**
     * Kept empty so extension functions can be called on SuppliersDeleted itself.
     */
    companion object
}
