package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptChanged

/** Restores the VAT exemption when [again] is set, otherwise dismisses it. */
internal suspend fun vatDismissDone(service: ItemsService, again: Boolean, id: Long): VatExemptChanged =
    if (again) service.restoreVatExempt(id) else service.dismissVatExempt(id)
