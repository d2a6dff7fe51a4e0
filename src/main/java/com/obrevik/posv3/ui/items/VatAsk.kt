package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.VatExemptShown

/** Reads the VAT-exempt form for one Item. */
internal suspend fun vatAsk(service: ItemsService, id: Long): VatExemptShown =
    service.vatAsk(id)

/**
 * panel must be ItemsPanel.Edit, or the cast throws ClassCastException before vatAsk runs.
 */
internal suspend fun vatAsk(model: ItemsModel, panel: ItemsPanel) = model.vatAsk((panel as ItemsPanel.Edit).editor)
