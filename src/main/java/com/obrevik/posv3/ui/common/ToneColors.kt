package com.obrevik.posv3.ui.common

import androidx.compose.ui.graphics.Color

/** The colours a tone draws with. */
class ToneColors(
    val container: Color,
    val content: Color,
    val icon: Color,
)
