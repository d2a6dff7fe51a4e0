package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pressScale

/** Clickable report link: title, optional hint, and a trailing icon with a chevron. */
@Composable
private fun LinkRow(title: String, hint: String, icon: ImageVector, testTag: String, onClick: () -> Unit) {
    val brand = LocalBrand.current
    // The same remembered source feeds both pressScale and clickable, so the scale effect follows
    // the presses that drive the ripple; a new source on each recomposition would drop press
    // state.
    val src = remember { MutableInteractionSource() }
    // An empty hint passes null rather than an empty Text, so the item lays out with no supporting
    // line.
    ListItem(
        headlineContent = { Text(title, style = MaterialTheme.typography.bodyLarge, color = brand.ink) },
        supportingContent = if (hint.isNotEmpty()) {
            { Text(hint, style = MaterialTheme.typography.bodySmall, color = brand.muted) }
        } else null,
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both icons are decorative because the row's semantics already announce "title.
                // hint", for example "Sales. Daily totals".
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = brand.soft)
                // The auto-mirrored chevron flips to point left in right-to-left layouts.
                androidx.compose.material3.Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(20.dp), tint = brand.muted)
            }
        },
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
        modifier = Modifier
            .pressScale(src)
            .clickable(interactionSource = src, indication = LocalIndication.current, onClick = onClick)
            .testTag(testTag)
            .semantics { contentDescription = if (hint.isNotEmpty()) "$title. $hint" else title },
    )
}
