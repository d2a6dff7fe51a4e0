package com.obrevik.posv3.ui.register

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.RegisterLayout
import com.obrevik.posv3.Words

/** The tile-or-list toggle. The label and icon render the ACTION (which mode tapping
 *  switches to), not the current mode. */
@Composable
fun LayoutToggle(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    val isTiles = model.layout == RegisterLayout.TILES
    // The key names the opposite mode to match the icon, and the text is also the icon's content
    // description.
    val label = Words.t(if (isTiles) "tiles_show_list" else "tiles_show_tiles")
    com.obrevik.posv3.ui.common.IconButton(
        onClick = {
            model.chooseLayout(if (isTiles) RegisterLayout.LIST else RegisterLayout.TILES)
        },
        modifier = modifier.size(48.dp).testTag("RegisterLayoutToggle"),
        enabled = enabled,
    ) {
        // Crossfade keys on isTiles, so the icon fades only when the layout changes. In tiles mode
        // it shows the list icon because the icon names the mode a tap switches to.
        Crossfade(targetState = isTiles, label = "layout") { on ->
            Icon(
                if (on) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.GridView,
                contentDescription = label,
            )
        }
    }
}

// ---- Grid set-up ----

private fun tileMin(tablet: Boolean) = if (tablet) 140.dp else 104.dp

private fun tileGap(tablet: Boolean) = if (tablet) 12.dp else 8.dp
