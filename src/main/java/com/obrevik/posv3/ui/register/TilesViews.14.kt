package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.RegisterLayout
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ModuleWords

/** Vertical ticket panel for handheld/phone tile sales; newest line first. */
@Composable
internal fun PhoneTicket(model: RegisterModel, enabled: Boolean) {
    val lines = model.view?.lines?.reversed().orEmpty()
    // A null view or no lines renders nothing at all, not even the heading or the TilesTicket tag.
    if (lines.isEmpty()) return
    Column(
        Modifier.testTag("TilesTicket"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            ModuleWords.l("rpos_sales_tiles_ticket"),
            color = LocalBrand.current.ink,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(start = 4.dp, top = 4.dp)
        )
        lines.forEach { v ->
            val r = model.rows[v.line] ?: return@forEach
            // The tag is keyed by line number rather than position, so it stays the same when
            // newer lines push a card down.
            LineCard(model, r, enabled, Modifier.testTag("TicketLine${v.line}"))
        }
    }
}

/**
 * `[list][tiles]` control; one selected state, never two competing views.
 */
@Composable
internal fun LayoutSwitch(model: RegisterModel, enabled: Boolean, modifier: Modifier = Modifier) {
    // Any layout other than TILES selects the list button, so exactly one button is ever selected.
    val tiles = model.layout == RegisterLayout.TILES
    SingleChoiceSegmentedButtonRow(
        modifier.testTag("RegisterLayout").semantics { contentDescription = Words.t("tiles_view") }
    ) {
        // Index 0 of 2 gives the leading rounded edge; adding a button means changing the count in
        // both calls.
        SegmentedButton(
            selected = !tiles,
            onClick = { model.chooseLayout(RegisterLayout.LIST) },
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            modifier = Modifier.heightIn(min = 48.dp).testTag("RegisterLayoutList"),
            enabled = enabled,
            icon = {
                SegmentedButtonDefaults.Icon(
                    active = !tiles,
                    inactiveContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) }
                )
            }
        ) { Text(Words.t("list_view")) }
        SegmentedButton(
            selected = tiles,
            onClick = { model.chooseLayout(RegisterLayout.TILES) },
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            modifier = Modifier.heightIn(min = 48.dp).testTag("RegisterLayoutTiles"),
            enabled = enabled,
            icon = {
                SegmentedButtonDefaults.Icon(
                    active = tiles,
                    inactiveContent = { Icon(Icons.Filled.GridView, contentDescription = null) }
                )
            }
        ) { Text(Words.t("tiles_view")) }
    }
}
