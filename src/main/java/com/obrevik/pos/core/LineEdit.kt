package com.obrevik.pos.core

/**
 * What an edit changed on a cart line, kept as nullable fields on one type. A null field means no change.
 * Numeric values travel as strings.
 */
data class LineEdit(
    /** Unit price override. */
    var price: String? = null,
    /** Quantity override. */
    var quantity: String? = null,
    /** The discount value, read according to [discountKind]. */
    var discount: String? = null,
    /** Which discount kind [discount] is read as. */
    var discountKind: DiscountKind? = null,
    var description: String? = null,
    var serialNumber: String? = null,
    /** Storage location id. */
    var location: Long? = null,
    /** The discounted line total. */
    var discountedTotal: String? = null
) {
    /**
     * Every field defaults to null, so LineEdit() is an edit that changes nothing. The empty
     * companion lets extensions be called as LineEdit.name(...).
     */
    companion object
}
