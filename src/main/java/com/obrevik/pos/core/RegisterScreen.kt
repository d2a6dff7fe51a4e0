package com.obrevik.pos.core

/**
 * Bundled register screen state.
 */
data class RegisterScreen(
    /** Cash card shown above the register, or null when none. */
    var cashCard: CashCard?,
    /** Sale mode for the session. */
    var mode: SaleMode,
    /** Pickable modes. */
    var modes: List<ModeOption>,
    /** Branches this till may sell from. */
    var branches: List<Branch>,
    /** Selected branch. */
    var branch: Long,
    /** Payment types for the payment popup. */
    var paymentTypes: List<PaymentOption>,
    /** Permission flags. */
    var canChangePrice: Boolean,
    var canTakings: Boolean,
    var canDrawer: Boolean,
    var canNewItem: Boolean,
    var canNewCustomer: Boolean,
    /** Whether the invoice-number box is enabled. */
    var invoiceEnabled: Boolean,
    /** Whether to print after a sale. */
    var printAfterSale: Boolean,
    /** Pickable stock locations. */
    var stockNames: List<Branch>,
    /** Name of this till, or null when none is set. */
    var machine: MachineName?,
    /** True when the till name notice should be shown. */
    var machineNotice: Boolean,
    /** True when the till name may be set. */
    var machineCanSet: Boolean,
    /** The tile layout. */
    var layout: RegisterLayout,
    /** Localization key for the mode caption. */
    var modeLabelKey: String,
    /** Localization key for the "customer is required" caption. */
    var customerRequiredKey: String,
    /** Selected customer panel fields (null when no customer is held). */
    var customer: CustomerPanel?,
    /** Sale comment. */
    var comment: String,
    /** Stale shift information, or null when none. */
    var staleShift: StaleShift?,
) {
    /**
     * Empty companion object, so factories and extension functions can be written elsewhere as
     * RegisterScreen.name(...) without changing this class. Every property is a var, so screen
     * state is edited in place. copy() is shallow: the copy shares the same lists and nested
     * objects with the original.
     */
    companion object
}
