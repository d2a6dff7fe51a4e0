package com.obrevik.posv3.ui.cashups

/** Internal composed action wrapper for cashup editor re-type. */
private class CashupEditorOnRetypeAction(
    private val onRetype: suspend () -> Unit,
) {
    suspend operator fun invoke() {
        // Suspends until onRetype finishes, and any exception it throws reaches the caller.
        onRetype()
    }
}
