/*
 * Turns a hue number and a theme into a tint and background Color pair.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

/**
 * Eight tint/background pairs for tiles, picked by `hue & 7`.
 * In the dark theme the background is a faint wash over the surface.
 */
internal object TileColors {
    /**
     * Each entry is tint then background, as ARGB longs with full alpha.
     */
    private val light = listOf(
        0xFF0369A1 to 0xFFE0F2FE,
        0xFF047857 to 0xFFD1FAE5,
        0xFFB45309 to 0xFFFEF3C7,
        0xFFBE123C to 0xFFFFE4E6,
        0xFF6D28D9 to 0xFFEDE9FE,
        0xFF0F766E to 0xFFCCFBF1,
        0xFFC2410C to 0xFFFFEDD5,
        0xFF4338CA to 0xFFE0E7FF,
    )
    private val dark = listOf(
        0xFF7DD3FC to 0xFF38BDF8,
        0xFF6EE7B7 to 0xFF34D399,
        0xFFFCD34D to 0xFFFBBF24,
        0xFFFDA4AF to 0xFFFB7185,
        0xFFC4B5FD to 0xFFA78BFA,
        0xFF5EEAD4 to 0xFF2DD4BF,
        0xFFFDBA74 to 0xFFFB923C,
        0xFFA5B4FC to 0xFF818CF8,
    )

    fun of(hue: Int, darkTheme: Boolean, surface: Color): Pair<Color, Color> {
        // The mask keeps the low three bits, so any Int, negative too, gives an index from 0 to 7;
        // for example 10 gives 2 and -1 gives 7.
        val (tint, bg) = (if (darkTheme) dark else light)[hue and 7]
        // Dark backgrounds get 18% alpha over surface, so the result is opaque when surface is.
        return if (darkTheme) Color(tint) to Color(bg).copy(alpha = 0.18f).compositeOver(surface)
        else Color(tint) to Color(bg)
    }
}
