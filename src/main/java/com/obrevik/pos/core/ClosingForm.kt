package com.obrevik.pos.core

/**
 * The closing dialog's state.
 */
data class ClosingForm(
    /** The cash-up id, or null when there is none. */
    var cashupId: Long?,
    /** The shift being closed. */
    var shift: Long,
    /** Whether the shift is still open. */
    var stillOpen: Boolean,
    /** The opening float as text. */
    var openingText: String,
    /** When it opened. */
    var openedText: String,
    /** Who opened it. */
    var openedBy: String,
    var countedText: String,
    var locked: Boolean,
    /** The denomination lines. */
    var denominations: List<DenominationLine>,
    /** The whole count as text. */
    var countTotal: String,
    /** Whether the GCash amount is asked for. */
    var gcashAsked: Boolean,
    /** The GCash amount as text. */
    var gcashText: String,
    var figures: DrawerFigures,
    var remark: String,
    /** Whether the remark field is shown. */
    var remarkShown: Boolean,
    var state: String,
    var errors: List<FormError>,
    /** The wallets to count. */
    var wallets: List<WalletToCount>,
    /** The currency symbol for the dialog's labels. */
    var currencySymbol: String,
    /** Whether the currency symbol follows the amount. */
    var currencyAfter: Boolean
) {
    /**
     * Has no members; extensions on ClosingForm.Companion are called as ClosingForm.name(). Every
     * property is a var, so equals and hashCode change when a field is edited; don't keep an
     * instance in a hash set or map key while editing it.
     */
    companion object
}
