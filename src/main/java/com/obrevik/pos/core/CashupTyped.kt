/*
 * Mutable holder for a cashup's total text, optional reconcile panel, lock flag and count total.
 */
package com.obrevik.pos.core

data class CashupTyped(
    var totalText: String,
    var reconcile: ReconcilePanel?,
    var locked: Boolean,
    var countTotal: String,
) {
    companion object
}
