package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptShown

/** Reads the VAT-exempt form for one Item. */
internal suspend fun vatAsk(service: ItemsService, id: Long): VatExemptShown =
    service.vatAsk(id)
