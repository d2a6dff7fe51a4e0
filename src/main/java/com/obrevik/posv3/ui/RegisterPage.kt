package com.obrevik.posv3.ui

import androidx.compose.runtime.Composable
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.register.Register

/**
 * Thin page wrapper: it shows only Register for the given session.
 */
@Composable
fun RegisterPage(session: Session) {
    Register(session)
}
