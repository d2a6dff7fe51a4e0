package com.obrevik.posv3.ui.receiving

/** Types the receiving's comment. */
suspend fun ReceivingService.typeComment(text: String) {
    // Passes the text as typed; nothing is trimmed or checked here.
    setComment(text)
}
