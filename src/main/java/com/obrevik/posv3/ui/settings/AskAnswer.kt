package com.obrevik.posv3.ui.settings

import com.obrevik.pos.core.PosException

// Runs the ask; a NotAllowed while the model is read-only is reported through [revoked] and answers null,
// otherwise it is rethrown.
internal suspend fun <T> askAnswer(ask: suspend () -> T, model: SettingsModel, revoked: () -> Unit): T? =
    try {
        ask()
    } catch (denied: PosException.NotAllowed) {
        // A denial outside read-only mode is a real error and reaches the caller.
        if (!model.readOnly) throw denied
        revoked()
        null
    }
