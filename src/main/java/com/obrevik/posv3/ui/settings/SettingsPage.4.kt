/*
 * Draws parts of the settings screen with Compose: a pairing info bar, a scrollable tab row and a
 * vertical list of tabs. The row and the list both read screen.tabs and pick each icon with
 * tabIcon(tab.id). The row highlights the tab whose id equals shown and sends only a different
 * tab's id to onShow. The list sends any tapped tab's id to onOpen. Test tags on each element let
 * UI tests find them.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.InfoBar
import kotlin.ranges.coerceAtLeast

/** Info bar about pairing; offers a button to open the web page when one is known. */
@Composable
private fun PairedBar(web: String?, open: (String) -> Unit) {
    InfoBar(
        tone = BarTone.Info,
        title = Words.t("settings_paired_title"),
        text = Words.t("settings_paired_text"),
        action = if (web == null) null else {
            {
                // This button exists only when web is non-null, and the click passes that same web
                // value to open.
                FilledTonalButton(
                    onClick = remember(open, web) { { open(web) } },
                    modifier = Modifier.testTag("SettingsOpenWeb"),
                ) {
                    Text(Words.t("settings_open_web"))
                }
            }
        },
        testTag = "SettingsPaired",
    )
}

/**
 * Horizontal tab strip. Selection is driven entirely by shown, so the caller must update shown
 * after onShow for the highlight to move.
 */
@Composable
private fun SettingsTabRow(screen: SettingsScreen, shown: String, onShow: (String) -> Unit) {
    // If shown matches no id, indexOfFirst gives -1, which is raised to 0. For example, shown "x"
    // with tabs [a, b] puts the indicator on a, even though no Tab reports selected.
    val selectedIndex = screen.tabs.indexOfFirst { it.id == shown }.coerceAtLeast(0)
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.testTag("SettingsTabs"),
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 16.dp,
    ) {
        screen.tabs.forEach { tab ->
            Tab(
                selected = tab.id == shown,
                onClick = remember(tab, shown, onShow) {
                    {
                        // Tapping the tab already shown does nothing, so onShow fires only on a
                        // real change.
                        if (tab.id != shown) onShow(tab.id)
                    }
                },
                modifier = Modifier
                    .testTag("SettingsTab_${tab.id}")
                    .semantics {
                        // Screen readers get the title, or the name when the title is empty. The
                        // icon's null description keeps it from being read as well.
                        contentDescription = tab.title.ifEmpty { tab.name }
                    },
                text = { Text(tab.name, maxLines = 1) },
                icon = {
                    Icon(
                        imageVector = tabIcon(tab.id),
                        contentDescription = null,
                    )
                },
            )
        }
    }
}

/** Vertical list of the settings tabs. */
@Composable
private fun TabList(
    screen: SettingsScreen,
    modifier: Modifier,
    onOpen: (String) -> Unit,
) {
    // The brand's primary colour tints the list icons.
    val brand = LocalBrand.current
    // This is -1 for an empty tab list, in which case no items and no dividers are drawn.
    val lastIndex = screen.tabs.size - 1
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .testTag("SettingsTabList"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Items are keyed by tab id, and LazyColumn rejects duplicate keys, so tab ids must be
        // unique.
        itemsIndexed(screen.tabs, key = { _, tab -> tab.id }) { index, tab ->
            ListItem(
                headlineContent = { Text(tab.name) },
                leadingContent = {
                    Icon(
                        imageVector = tabIcon(tab.id),
                        contentDescription = null,
                        tint = brand.primary,
                    )
                },
                modifier = Modifier.clickable { onOpen(tab.id) },
            )
            // Three tabs give dividers only after indices 0 and 1, never after the last row.
            if (index < lastIndex) HorizontalDivider()
        }
    }
}
