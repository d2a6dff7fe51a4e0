package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

/**
 * The phone's form of a single-choice menu: a bottom sheet titled [title] with one radio row per
 * option, the [selected] one marked. A tap hands the option's value to [onPick]; the caller closes
 * the sheet. Rows are tagged `<idPrefix>_<value>`; [testTagPrefix] and [onSelected] are
 * [idPrefix] and [onPick] under the names part of the pages pass them by.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChoiceSheet(
    title: String,
    options: List<Option<String>>,
    selected: String?,
    onDismiss: () -> Unit,
    idPrefix: String? = null,
    onPick: ((String) -> Unit)? = null,
    testTagPrefix: String? = null,
    onSelected: ((String) -> Unit)? = null,
) {
    val brand = LocalBrand.current
    val tag = idPrefix ?: testTagPrefix ?: "Choice"
    val pick = onPick ?: onSelected ?: {}
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().testTag("${tag}Sheet")) {
            Text(
                title,
                modifier = Modifier.padding(start = 24.dp, end = 16.dp, bottom = 4.dp),
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Only the rows scroll; the title stays above them.
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 12.dp)) {
                options.forEach { o ->
                    if (o.heading) {
                        // A heading labels the rows under it and cannot be picked.
                        Text(
                            o.label,
                            modifier = Modifier.padding(start = 24.dp, top = 12.dp, bottom = 2.dp),
                            color = brand.muted,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        return@forEach
                    }
                    val on = o.value == selected
                    ListItem(
                        headlineContent = { Text(o.label, fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal) },
                        modifier = Modifier
                            .selectable(selected = on, enabled = o.enabled, role = Role.RadioButton) { pick(o.value) }
                            .padding(start = 8.dp)
                            .testTag("${tag}_${o.value}"),
                        leadingContent = { RadioButton(selected = on, onClick = null, enabled = o.enabled) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
            }
        }
    }
}
