package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingLineEdit

/** Sends the typed edits to the service in order and returns the last drawing. */
internal suspend fun ReceivingService.sendEdits(typed: List<Pair<Long, ReceivingLineEdit>>): Drawn {
    var latest: Drawn? = null
    for ((ticket, edit) in typed) {
        latest = editLine(ticket, edit)
    }
    // An empty list leaves latest null, so this throws a NullPointerException.
    return latest!!
}
