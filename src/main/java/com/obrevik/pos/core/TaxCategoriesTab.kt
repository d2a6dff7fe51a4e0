/*
 * Holds the tax category rows alongside their TabError list, both reassignable.
 */
package com.obrevik.pos.core

data class TaxCategoriesTab(
    var rows: List<TaxCategoryRow>,
    var errors: List<TabError>
) {
    companion object
}
