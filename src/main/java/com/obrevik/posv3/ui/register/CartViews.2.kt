package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

// Heading of the delete column: shows the localized label, or an icon when the
// label does not fit the column width.
@Composable
private fun DeleteHead(columns: CartColumns) {
    val label = Words.t("col_delete")
    val style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The measurer reports pixels, so the dp column width is converted to match before comparing.
    val capacity = with(density) { columns.delete.toPx() }
    // Measured once per label and style, not per recomposition; a column width change reuses the
    // cached width and only the comparison is redone.
    val labelWidth = remember(label, style) { measurer.measure(label, style).size.width }
    // A label exactly as wide as the column still counts as fitting.
    val fits = labelWidth <= capacity

    Box(Modifier.width(columns.delete), contentAlignment = Alignment.Center) {
        if (fits) {
            // Wrapping is turned off so a label that fits never breaks onto a second line.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                softWrap = false,
                maxLines = 1,
                style = style
            )
        } else {
            // The icon carries the same label as its content description, so screen readers
            // announce the column either way.
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = Words.t("col_delete"),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
fun EmptyCart(modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = modifier.padding(24.dp).testTag("CartEmpty"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.size(72.dp),
            shape = MaterialTheme.shapes.extraLarge,
            color = colors.secondaryContainer
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Decorative only; the text below already says the cart is empty.
                Icon(
                    imageVector = Icons.Outlined.ShoppingCart,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = colors.onSecondaryContainer
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = Words.t("cart_empty"),
            color = colors.onSurface,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        // Capped at 360dp so a long hint wraps instead of stretching across wide screens.
        Text(
            text = Words.t("scan_hint"),
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 360.dp)
        )
    }
}
