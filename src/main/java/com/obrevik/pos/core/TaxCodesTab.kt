/*
 * Holds the tax code rows with their TabError list; equality covers both lists.
 */
package com.obrevik.pos.core

// Tax Codes
data class TaxCodesTab(
    var rows: List<TaxCodeRow>,
    var errors: List<TabError>
) {
    companion object
}
