/*
 * Voids one move with its reason through drawerVoid, using whichever service the mutable state
 * holds when invoked.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.runtime.MutableState

/** Internal composed action wrapper for cashup drawer void. */
private class CashupDrawerVoidAction(
    private val serviceDelegate: MutableState<CashupsService?>,
    private val editorState: DrawerEditorState,
    private val moveId: Long,
    private val why: String,
) {
    suspend operator fun invoke() {
        // A null service makes this a silent no-op.
        serviceDelegate.value?.let { service ->
            drawerVoid(service, editorState, moveId, why)
        }
    }
}
