/*
 * Renders the sync badge for the latest sync round and its details dialog. The round from the
 * service's `last` state goes through `SyncBadge.describe` into a view holding a kind, a short
 * word and description lines. `look` turns the kind into an icon and tint. Tapping the badge sets
 * the remembered `showDetails` flag, which composes `SyncDetails`. Closing the dialog clears the
 * flag again.
 */
package com.obrevik.posv3.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.SyncProblem
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.BadgeKind
import com.obrevik.posv3.shop.sync.BadgeView
import com.obrevik.posv3.shop.sync.SyncBadge
import com.obrevik.posv3.shop.sync.SyncService
import androidx.compose.material3.AssistChip
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.TextButton

/**
 * Shows the state of the last sync round: an icon button when [compact], a chip
 * otherwise. Tapping it opens the details dialog. Nothing is shown before the
 * first round.
 */
@Composable
fun SyncBadgeButton(sync: SyncService, shopName: String, compact: Boolean) {
    // Collecting as state recomposes the badge on each new round; while the value is null the
    // elvis `return` leaves the composable without emitting anything.
    val round = sync.last.collectAsState().value ?: return
    val t = Words.tagalog
    // Described again only when the round, the shop name or the language changes.
    val view = remember(round, shopName, t) { SyncBadge.describe(round, shopName) }

    var showDetails by remember { mutableStateOf(false) }
    // Computed once for the current kind and passed to the dialog; the badge itself calls `look`
    // again inside each crossfade so the outgoing icon keeps its own tint while fading.
    val (icon, tint) = look(view.kind)

    // Both the icon-button and the chip variant get this same modifier, so the test tag and the
    // spoken description are identical whichever is shown.
    val TILT = Modifier
        .testTag("SyncBadge")
        .semantics {
            // Screen readers announce changes of the badge politely.
            contentDescription = view.lines.joinToString("\n")
            liveRegion = LiveRegionMode.Polite
        }

    if (compact) {
        IconButton(onClick = { showDetails = true }, modifier = TILT) {
            // Keyed on the kind, not the whole view. A new round with the same kind does not
            // animate, but Online to Offline fades `CloudDone` out while `CloudOff` fades in. `k`
            // is the state being drawn.
            Crossfade(targetState = view.kind, label = "sync-badge") { k ->
                val (iconNow, tintNow) = look(k)
                // Null because the button's semantics already carry the joined description lines.
                Icon(iconNow, contentDescription = null, tint = tintNow)
            }
        }
    } else {
        // The label is cut to one line with an ellipsis, so a long word never grows the chip's
        // height.
        AssistChip(
            onClick = { showDetails = true },
            label = { Text(view.word, overflow = TextOverflow.Ellipsis, maxLines = 1) },
            modifier = TILT,
            leadingIcon = {
                Crossfade(targetState = view.kind, label = "sync-badge") { k ->
                    val (iconNow, tintNow) = look(k)
                    Icon(iconNow, contentDescription = null, tint = tintNow)
                }
            },
        )
    }

    // Both dismissing the dialog and its OK button call this lambda, clearing the flag so the
    // dialog leaves composition.
    if (showDetails) SyncDetails(view, icon, tint) { showDetails = false }
}

/** Icon and tint for each badge kind. */
@Composable
internal fun look(kind: BadgeKind): Pair<ImageVector, Color> {
    // Success and warning tints come from the brand composition local, while offline and problem
    // use the Material colour scheme.
    val brand = LocalBrand.current
    return when (kind) {
        BadgeKind.Online  -> Icons.Filled.CloudDone to brand.success
        BadgeKind.Offline -> Icons.Filled.CloudOff to MaterialTheme.colorScheme.onSurfaceVariant
        BadgeKind.Stale   -> Icons.Filled.History to brand.warning
        BadgeKind.Problem -> Icons.Filled.SyncProblem to MaterialTheme.colorScheme.error
    }
}

/** Dialog listing every line of the badge description. */
@Composable
fun SyncDetails(view: BadgeView, icon: ImageVector, tint: Color, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose, modifier = Modifier.testTag("SyncDetailsClose")) {
                Text("OK")
            }
        },
        icon = { Icon(icon, contentDescription = null, tint = tint) },
        title = { Text(view.word) },
        text = {
            Column(
                modifier = Modifier.testTag("SyncDetails"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each description line becomes its own body text, spaced 8dp apart, in the order
                // `describe` produced them.
                for (line in view.lines) {
                    Text(line, style = MaterialTheme.typography.bodyMedium)
                }
            }
        },
    )
}
