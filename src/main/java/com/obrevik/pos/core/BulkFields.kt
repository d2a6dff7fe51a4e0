package com.obrevik.pos.core

/**
 * The shared fields to stamp onto every item of a bulk scan.
 */
data class BulkFields(
    var name: String? = null,
    var category: String? = null,
    var description: String? = null,
    var supplierId: String? = null,
    var costPrice: String? = null,
    var unitPrice: String? = null,
    var reorderLevel: String? = null,
    var isSerialized: String? = null,
    var taxNames: List<String>? = null,
    var taxPercents: List<String>? = null,
    var coverMode: String? = null,
    var coverTicked: List<String> = emptyList()
) {
    /**
     * Every field has a default, so BulkFields() starts with nothing set; coverTicked starts as an
     * empty list, not null.
     */
    companion object
}
