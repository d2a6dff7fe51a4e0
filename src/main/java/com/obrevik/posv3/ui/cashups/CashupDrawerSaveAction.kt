/*
 * Runs drawerSave with the editor state against whichever service the mutable state holds when
 * invoked.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.runtime.MutableState

/** Internal composed action wrapper for cashup drawer save. */
private class CashupDrawerSaveAction(
    private val serviceDelegate: MutableState<CashupsService?>,
    private val editorState: DrawerEditorState,
) {
    suspend operator fun invoke() {
        // A null service skips the save silently.
        serviceDelegate.value?.let { service ->
            drawerSave(service, editorState)
        }
    }
}
