/*
 * Bundles a save outcome: a saved flag, a Toast and the resulting TaxCategoriesTab.
 */
package com.obrevik.pos.core

data class TaxCategoriesSaved(
    var saved: Boolean,
    var toast: Toast,
    var tab: TaxCategoriesTab
) {
    companion object
}
