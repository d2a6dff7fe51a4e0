package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftDone
import com.obrevik.pos.core.DraftPage

/** Turn a draft away with the given reason. */
internal suspend fun ReceivingService.rejectDraftPage(page: DraftPage, reason: String): DraftDone = rejectDraft(page.draftId, reason)
