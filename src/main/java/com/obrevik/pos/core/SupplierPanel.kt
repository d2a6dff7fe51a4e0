package com.obrevik.pos.core

/**
 * A supplier's stored data in the side-panel shape.
 *
 * @property supplierId row id of the supplier.
 * @property name display name.
 * @property email contact email.
 * @property address office address.
 * @property location single-line location text.
 */
data class SupplierPanel(
    var supplierId: Long,
    var name: String,
    var email: String,
    var address: String,
    var location: String,
) {
    /**
     * Every field is non-null, so callers must supply a String even where a stored value is
     * missing.
     */
    companion object
}
