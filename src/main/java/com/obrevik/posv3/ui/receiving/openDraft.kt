package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftPage

/** Loads one draft by its id. */
internal suspend fun ReceivingService.openDraft(draftId: Long): ReceivingModel.Found<DraftPage> =
    ReceivingModel.Found(draft(draftId))
