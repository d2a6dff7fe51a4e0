package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptBulkMade

/** Makes the given Items VAT-exempt in bulk with the chosen option. */
internal suspend fun saveVatBulkDone(
    items: ItemsService,
    ids: List<Long>,
    all: Boolean,
    choice: String,
): VatExemptBulkMade = items.makeVatExemptBulk(ids, all, choice)
