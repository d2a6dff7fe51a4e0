package com.obrevik.posv3.ui.refer

import androidx.compose.ui.graphics.Color

/** Palette for a metal look: three base tones plus glow and ink colours. */
internal class Metal(
    val a: Color,
    val b: Color,
    val c: Color,
    val glow: Color,
    val ink: Color,
)
