package com.obrevik.pos.core

/**
 * The item form's mutable state. Form sections read and write their own subsets of these fields.
 */
data class ItemFields(
    // Basic fields (the top of the item form).
    var itemNumber: String? = null,
    var name: String? = null,
    var category: String? = null,
    var supplierId: String? = null,
    var costPrice: String? = null,
    var unitPrice: String? = null,
    var receivingQuantity: String? = null,
    var reorderLevel: String? = null,
    var description: String? = null,
    var stockType: String? = null,
    var itemType: String? = null,
    var taxCategoryId: String? = null,
    var hsnCode: String? = null,

    // Sales UoM pack.
    var qtyPerPack: String? = null,
    var packName: String? = null,

    var lowSellItemId: String? = null,
    var isSerialized: Boolean = false,

    // Tax/pricing state.
    var taxNames: List<String>? = null,
    var taxPercents: List<String>? = null,
    var coverMode: String? = null,
    var coverTicked: List<String> = emptyList(),

    var removePicture: Boolean = false,

    var attributeLinks: List<AttributeLink>? = null,
) {
    /**
     * Kept empty: a companion object is the only receiver Kotlin allows for static-style
     * extensions, so factory or parsing helpers written as ItemFields.Companion extensions can be
     * called as ItemFields.helper().
     */
    companion object
}
