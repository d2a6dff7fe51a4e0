package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptBulkShown

/** Reads the bulk VAT-exempt form for the given Items. */
internal suspend fun vatBulkShown(items: ItemsService, ids: List<Long>): VatExemptBulkShown =
    items.vatBulkForm(ids)
