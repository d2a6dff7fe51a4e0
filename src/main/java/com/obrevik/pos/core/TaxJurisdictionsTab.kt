package com.obrevik.pos.core

/**
 * The Tax Jurisdictions section's rows and the validation errors for them.
 */
data class TaxJurisdictionsTab(
    var rows: List<TaxJurisdictionRow>,
    var errors: List<TabError>,
) {
    /**
     * Empty; extensions declared on it are called through the class name.
     */
    companion object
}
