package com.obrevik.posv3.ui.cashups

import androidx.compose.ui.graphics.Color

/** A state chip's container and content colours. */
class StateColors(
    val container: Color,
    val content: Color,
)
