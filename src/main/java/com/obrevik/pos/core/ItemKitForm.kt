package com.obrevik.pos.core

/** Everything the item kit form screen renders. */
data class ItemKitForm(
    var itemKitId: Long?,
    var fields: ItemKitFields,
    var errors: List<FormError>,
    var currencySymbol: String,
) {
    /**
     * Empty companion, kept so companion extension functions can target this type.
     */
    companion object
}
