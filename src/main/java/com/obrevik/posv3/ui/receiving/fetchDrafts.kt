package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftList

/** The drafts of the given tab. */
internal suspend fun ReceivingService.fetchDrafts(tab: String): DraftList = drafts(tab)
