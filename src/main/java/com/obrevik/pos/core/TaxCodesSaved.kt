/*
 * Bundles a tax code save outcome: saved flag, Toast and resulting TaxCodesTab.
 */
package com.obrevik.pos.core

data class TaxCodesSaved(
    var saved: Boolean,
    var toast: Toast,
    var tab: TaxCodesTab
) {
    companion object
}
