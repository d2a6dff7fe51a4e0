/*
 * Casts the view to its Slip case, throwing ClassCastException for any other view, then loads that
 * slip's cashup id.
 */
package com.obrevik.posv3.ui.cashups

suspend fun loadSlipCashups(model: CashupsModel, view: CashupsView) {
    val slip = view as CashupsView.Slip
    model.loadSlip(slip.cashupId)
}
