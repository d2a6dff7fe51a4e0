package com.obrevik.posv3.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Circular brand-gradient avatar showing the name's first letter, or a person icon when there is none.
@Composable fun Avatar(name: String?, size: Int) {
    val brand = localBrand.current
    Box(
        Modifier.size(size.dp)
            .background(Brush.linearGradient(listOf(brand.markFrom, brand.markTo)),
                shape = androidx.compose.foundation.shape.CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Trimming keeps leading spaces from becoming the letter. A null, empty or all-blank name
        // gives null and falls through to the person icon.
        val ch = name?.trim()?.firstOrNull()?.uppercaseChar()
        if (ch != null) {
            // The glyph is near-black on dark brands and white otherwise, so it stays readable on
            // the gradient.
            val glyph = if (brand.dark) Color(0xFF1C1917) else Color.White
            Text(ch.toString(), color = glyph,
                style = if (size >= 80) MaterialTheme.typography.displaySmall else MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold)
        } else {
            val glyph = if (brand.dark) Color(0xFF1C1917) else Color.White
            // The icon is 55% of the avatar, so size 40 gives 22dp.
            Icon(Icons.Filled.Person, contentDescription = null,
                modifier = Modifier.size((size * 0.55).dp), tint = glyph)
        }
    }
}

/**
 * Takes epoch seconds, not milliseconds. Uses the device's time zone and default-locale month
 * names.
 */
private fun day(unix: Long): String =
    DateTimeFormatter.ofPattern("MMM d, yyyy").format(java.time.Instant.ofEpochSecond(unix).atZone(ZoneId.systemDefault()))
