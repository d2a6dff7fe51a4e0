package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsChecks
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.toneColors

/**
 * The caller's modifier comes before full width, and the test tag is added only when tag is
 * non-null.
 */
@Composable
fun Part(title: String?, modifier: Modifier = Modifier, tag: String? = null, content: @Composable () -> Unit) {
    val brand = LocalBrand.current
    Surface(
        modifier = modifier.fillMaxWidth().then(if (tag != null) Modifier.testTag(tag) else Modifier),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainer
    ) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null or empty title draws no heading, so content starts right under the padding.
        if (!title.isNullOrEmpty())
            Text(title, color = brand.ink, style = MaterialTheme.typography.titleMedium)
        content()
    } }
}

@Composable
fun ChecksCard(checks: SettingsChecks, actions: SettingsActions, open: Boolean) {
    // Nothing is drawn with no items and no badge; a badge alone still shows the card.
    if (checks.items.isEmpty() && !checks.badge) return
    val brand = LocalBrand.current
    // Success tone needs both badge and ok; without a badge the card always uses the warning tone,
    // whatever ok says.
    val success = checks.badge && checks.ok
    val colors = toneColors(if (success) BarTone.Success else BarTone.Warning)
    // Expanded state starts from [open] and is kept per checks title.
    var expanded by rememberSaveable(checks.title) { mutableStateOf(open) }
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("SettingsChecks"),
        shape = MaterialTheme.shapes.large, color = colors.container, contentColor = colors.content
    ) { checksCardContent(checks, success, colors, expanded, { expanded = it }, actions, brand) }
}
