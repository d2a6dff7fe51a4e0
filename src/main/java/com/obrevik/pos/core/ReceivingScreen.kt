/*
 * Holds the receiving screen's state in one mutable record: mode choices, branches, source and
 * destination ids, lines, supplier panel, texts, payment options and permission flags.
 */
package com.obrevik.pos.core

/**
 * All properties are var, so equals, hashCode and copy use current values; changing one after
 * storing the object as a hash key breaks lookups.
 */
data class ReceivingScreen(
    var mode: ReceivingMode,
    var modes: List<ReceivingModeOption>,
    var locations: List<Branch>,
    var showLocations: Boolean,
    var source: Long,
    var destination: Long,
    var lines: List<ReceivingScreenLine>,
    var showPrices: Boolean,
    var canChangePrice: Boolean,
    var supplier: SupplierPanel?,
    var totalText: String,
    var comment: String,
    var reference: String,
    var printAfterSale: Boolean,
    var paymentOptions: List<PaymentOption>,
    var cartVersion: String,
    var canSuppliers: Boolean,
    var canItems: Boolean,
    var today: String,
    var orderMode: Boolean,
    var canApprove: Boolean,
    var draftsWaiting: Long,
) {
    /**
     * Has no members of its own.
     */
    companion object
}
