package com.obrevik.posv3.ui.register

import com.obrevik.posv3.shop.Session

/** Starts the register again for the same session. */
internal suspend fun RegisterModel.reopenSession(session: Session) {
    // This is the retry that startSession hands over after an open failure.
    start(session)
}
