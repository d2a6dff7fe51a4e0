package com.obrevik.pos.core

/**
 * One tax line:
 *  - [key]      the line's key.
 *  - [name]     the display label.
 *  - [taxGroup] the tax group.
 *  - [taxType]  the tax type code.
 *  - [rate]     the tax rate.
 *  - [basis]    the tax basis.
 *  - [amount]   the tax amount.
 *  - [printSequence] the print order; may be null.
 *  - [salesTaxCodeId] the sales tax code id; may be null.
 *  - [jurisdictionId] the jurisdiction id; may be null.
 *  - [taxCategoryId] the tax category id; may be null.
 *  - [roundingCode] the rounding rule code.
 *  - [text]     the full line text.
 */
data class TaxLine(
    var key: String,
    var name: String,
    var taxGroup: String,
    var taxType: Long,
    var rate: String,
    var basis: String,
    var amount: String,
    var printSequence: Long?,
    var salesTaxCodeId: Long?,
    var jurisdictionId: Long?,
    var taxCategoryId: Long?,
    var roundingCode: Long,
    var text: String,
) {
    /**
     * Empty; extensions declared on it are called through the class name. Data-class equality
     * compares all thirteen fields, so two lines differing only in text are unequal.
     */
    companion object
}
