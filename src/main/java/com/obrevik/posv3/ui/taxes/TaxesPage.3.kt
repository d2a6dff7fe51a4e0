package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxTab
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.PageWork
import kotlin.ranges.coerceAtLeast

/**
 * Slow-page progress: the stock linear progress bar plus a muted line with the
 * page's slow message.
 */
@Composable
internal fun SlowBar(work: PageWork, brand: Brand) {
    Column {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // A null slow message still renders an empty line, so the bar's height stays the same when
        // a message appears.
        Text(
            work.slow ?: "",
            modifier = Modifier.padding(start = 16.dp, top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = brand.muted
        )
    }
}

/**
 * Centred spinner with a muted caption, set 48dp below the top.
 */
@Composable private fun Loading() {
    val b = LocalBrand.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(10.dp))
        Text(Words.t("tx_loading"), color = b.muted, style = MaterialTheme.typography.bodySmall)
    }
}


/**
 * Scrollable tabs for the screen's panes; picking a tab other than the shown one
 * reports its pane through [onShow].
 */
@Composable
private fun TaxTabs(screen: TaxesScreen, shown: String, onShow: (String) -> Unit) {
    val b = LocalBrand.current
    // indexOfFirst gives -1 when no tab has the shown pane. Coercing to 0 keeps the index valid
    // for the row, so the first tab's indicator is drawn even though no tab reports itself
    // selected.
    val selectedIndex = screen.tabs.indexOfFirst { it.pane == shown }.coerceAtLeast(0)
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.padding(top = 4.dp).testTag("TaxesTabs"),
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 16.dp,
    ) {
        screen.tabs.forEach { tab: TaxTab ->
            val label = l(tab.titleKey)
            // Tapping the tab already shown does nothing, so onShow fires only on a real change of
            // pane. The tab's semantics carry the titleKey label, which is why its icon has no
            // description of its own.
            Tab(
                selected = tab.pane == shown,
                onClick = { if (tab.pane != shown) onShow(tab.pane) },
                text = { Text(l(tab.nameKey), maxLines = 1) },
                icon  = {
                    Icon(
                        tabIcon(tab.pane),
                        contentDescription = null,
                    )
                },
                modifier = Modifier.testTag("TaxesTab_${tab.pane}")
                    .semantics { contentDescription = label },
            )
        }
    }
}
