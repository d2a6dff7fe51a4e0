package com.obrevik.pos.core

/**
 * Everything the Item screen needs to render itself -- the renderable mirror of
 * the Edit/Create Item page.
 */
data class ItemForm(
    var itemId: Long?,                  // null for a new item
    var fields: ItemFields,             // the field values
    var errors: List<FieldError>,
    var itemTypes: List<ItemTypeChoice>,
    var suppliers: List<Choice>,
    var categories: List<String>,
    var taxCategories: List<Choice>,
    var taxCategoryName: String,
    var quantities: List<StockAt>,      // quantity per location
    var destinationTax: Boolean,
    var includeHsn: Boolean,
    var multiPack: Boolean,
    var currencySymbol: String,
    var currencyAfter: Boolean,         // symbol placed after the amount
    var picture: String,                // selected image path
    var cover: CoverField?,
    var vatExempt: VatExemptNotice?,
    var attributes: ItemAttributes?,
) {
    /**
     * Kept though empty so extension functions can be declared on ItemForm.Companion and called on
     * the type name; removing it breaks any such extension.
     */
    companion object
}
