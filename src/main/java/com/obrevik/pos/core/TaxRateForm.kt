package com.obrevik.pos.core

/** Editable form-state for adding or editing a tax rate */
data class TaxRateForm(
    var taxRateId:  Long?,
    var fields:     TaxRateFields,
    var errors:     List<FormError>,
    var codes:      List<Choice>,
    var categories: List<Choice>,
    var jurisdictions: List<Choice>,
    var rounding:   List<TaxChoice>
) {

    /**
     * Empty, so it serves only as a receiver for extension functions.
     */
    companion object
}
