package com.obrevik.posv3.ui

import androidx.compose.ui.graphics.Color

// The brand color tokens used across the POS UI; `dark` marks the dark palette.
data class Brand(
    val page: Color,
    val bar: Color,
    val line: Color,
    val ink: Color,
    val soft: Color,
    val muted: Color,
    val brand: Color,
    val success: Color,
    val danger: Color,
    val warning: Color,
    val wash: Color,
    val markFrom: Color,
    val markTo: Color,
    val dark: Boolean,
)
