// Declared in package ui beside Brand (ui/Brand.kt), whose callers import it from there.
package com.obrevik.posv3.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The light palette. Page and mark colors are the ones of res/values/colors.xml (page, mark_beam,
 * mark_beam_end, mark_ink), so the splash, the icon and the Compose pages agree.
 */
val lightBrand = Brand(
    page = Color(0xFFF7F5F0),
    bar = Color(0xFFFFFFFF),
    line = Color(0x1F1F3A5F),
    ink = Color(0xFF1F3A5F),
    soft = Color(0xFF4A5B72),
    muted = Color(0xFF7A8799),
    brand = Color(0xFF1F3A5F),
    success = Color(0xFF2E7D32),
    danger = Color(0xFFC62828),
    warning = Color(0xFFF5A623),
    wash = Color(0xFFEFEBE3),
    markFrom = Color(0xFFF5A623),
    markTo = Color(0xFFFFD27A),
    dark = false,
)

/** The brand tokens of the current theme; the light palette until a theme provides another. */
val LocalBrand = staticCompositionLocalOf { lightBrand }

/** Same local as [LocalBrand], under the name part of the pages read it by. */
@get:JvmName("localBrandAlias") val localBrand get() = LocalBrand
