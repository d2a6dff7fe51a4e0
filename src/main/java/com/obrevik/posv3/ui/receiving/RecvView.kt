package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingPaper

/**
 * The Receiving screens. Navigation, not data: each carries the ids it
 * renders. **Draft** opens one draft, **Slip** shows a receiving's paper.
 */
sealed interface RecvView {
    /**
     * Register carries no ids, so one shared object serves every visit.
     */
    data object Register : RecvView
    data class Drafts(val tab: String?) : RecvView
    data class Draft(val draftId: Long) : RecvView
    data class Slip(val receivingId: Long, val paper: ReceivingPaper?, val finished: Boolean) : RecvView
}
