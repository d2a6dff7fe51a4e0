/*
 * Approves a draft by sending only the page's draftId to the service.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftPage

suspend fun approveDraftCall(service: ReceivingService, page: DraftPage) = service.approveDraft(page.draftId)
