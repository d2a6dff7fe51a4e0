/*
 * Renders one office menu card from a native module when one is given, or else from the menu row's
 * word keys and the raw id. The title falls back from the module's name, to the localized name
 * key, to the id. A null module is what marks a card as web-only, while the web address only picks
 * the cue's icon, label and color. OfficeCardIcon uses the same null test, falling back to
 * AppModules.iconOf(id) for the tile.
 */
package com.obrevik.posv3.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.MenuModule
import com.obrevik.posv3.Words

/**
 * What a card looks like: an icon tile, the name, a description of up to two
 * lines, and — for modules without a native screen — a web cue that reads
 * "open in web" when a web address exists and "web only" otherwise.
 */
@Composable
internal fun OfficeCardContent(
    module: AppModule?,
    id: String,
    row: MenuModule,
    web: String?,
) {
    // Padding comes before heightIn, so the 60dp minimum applies to the content inside the
    // padding, and a card is at least 92dp tall overall.
    Row(
        modifier = Modifier.padding(16.dp).heightIn(min = 60.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile's secondaryContainer color pairs with the onSecondaryContainer tint that
        // OfficeCardIcon uses.
        Surface(
            modifier = Modifier.size(48.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) {
            OfficeCardIcon(module, id)
        }
        Spacer(Modifier.width(16.dp))
        // The weight gives the text column the width left after the 48dp tile and the 16dp spacer,
        // so long text ellipsizes instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            // For example, with no module and an unknown name key, an id such as "reports" is
            // shown as it stands.
            Text(
                module?.name ?: if (Words.has(row.nameKey)) Words.line(row.nameKey) else id,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            // Checking the key first means a missing key gives blank text rather than a lookup,
            // and the check below then skips the block.
            val desc = if (Words.has(row.descKey)) Words.line(row.descKey) else ""
            // Whitespace-only text counts as blank too, so the 2dp spacer appears only when there
            // is a description to show.
            if (desc.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    desc,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The web-only disclosure.
            if (module == null) {
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The cue has an icon only when a web address exists; "web only" is shown as
                    // plain text.
                    if (web != null) {
                        Icon(
                            Icons.AutoMirrored.Filled.OpenInNew,
                            contentDescription = null, modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.width(6.dp))
                    }
                    // The label, and the color below, follow the same web test, so the primary
                    // color always goes with the "open in web" cue.
                    val label = Words.t(if (web != null) "office_open_web" else "office_web_only")
                    Text(
                        label,
                        color = if (web != null) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

// The module's own icon, or the menu's default for an id without a native screen.
@Composable
private fun OfficeCardIcon(module: AppModule?, id: String) {
    Box(contentAlignment = Alignment.Center) {
        Icon(module?.icon ?: AppModules.iconOf(id), null, tint = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}
