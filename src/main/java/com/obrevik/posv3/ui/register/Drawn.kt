package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.RegisterScreen
import com.obrevik.pos.core.RegisterView

/**
 * A [RegisterScreen] paired with the [RegisterView] it was drawn for.
 */
data class Drawn(val page: RegisterView, val screen: RegisterScreen)
