/*
 * Extension that forwards a slip id to openSlip and returns its result unchanged.
 */
package com.obrevik.posv3.ui.cashups

internal fun CashupsModel.openSlipReference(id: Long) = openSlip(id)
