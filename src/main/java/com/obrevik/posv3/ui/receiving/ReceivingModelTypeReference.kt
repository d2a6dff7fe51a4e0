package com.obrevik.posv3.ui.receiving

/** Types the receiving's reference. */
suspend fun ReceivingService.typeReference(kept: String) {
    // Passes the text unchanged; nothing is trimmed or checked here.
    setReference(kept)
}
