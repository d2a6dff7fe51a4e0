package com.obrevik.pos.core

/// A supplier suggestion: the supplier id, its display label and its name.
data class SupplierSuggestion(
    var supplierId: Long,
    var label: String,
    var name: String
) {
    /**
     * The empty companion gives a receiver for extensions called as SupplierSuggestion.xxx().
     */
    companion object
}
