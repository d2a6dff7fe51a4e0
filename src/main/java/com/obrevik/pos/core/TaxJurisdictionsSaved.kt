package com.obrevik.pos.core

/**
 * The outcome of a save of the Tax Jurisdictions tab: whether it was saved, the
 * toast to show, and the tab state afterwards.
 */
data class TaxJurisdictionsSaved(
    var saved: Boolean,
    var toast: Toast,
    var tab: TaxJurisdictionsTab,
) {
    /**
     * An anchor for extensions called through the class name.
     */
    companion object
}
