package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

// Content of the filters bottom sheet: a header with a done button, then a titled section
// for each picker and for the filter set, each with its option rows.
@Composable
private fun ColumnScope.FiltersSheetContent(
    texts: ListTexts,
    brand: Brand,
    onDone: () -> Unit,
    picker: ListPicker?,
    filters: ListFilters?,
    secondaryPicker: ListPicker?,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .testTag("FiltersSheet"),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                texts.filters,
                modifier = Modifier.weight(1f),
                color = brand.ink,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Button(
                onClick = onDone,
                modifier = Modifier.testTag("FiltersDone"),
            ) {
                Text("Done")
            }
        }
        // Only the sections scroll; the header with Done stays fixed above them.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 12.dp)) {
            val sectionTitle: @Composable (String) -> Unit = { title ->
                Text(
                    title,
                    modifier = Modifier.padding(start = 24.dp, top = 12.dp, bottom = 2.dp),
                    color = brand.muted,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            val pickerSection: @Composable (ListPicker) -> Unit = { p ->
                sectionTitle(p.label)
                for (o in p.options) {
                    // Selection is by value equality with p.chosen. If chosen matches no option,
                    // no row is marked, and options sharing a value are all marked.
                    val selected = o.value == p.chosen
                    val rowLabel = o.label
                    // The row's toggle ignores the new state and always calls onChoose with this
                    // option's value. Tapping the row that is already selected sends that same
                    // value again.
                    ListItem(
                        headlineContent = { Text(rowLabel, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal) },
                        modifier =
                            Modifier
                                .toggleable(
                                    value = selected,
                                    role = Role.RadioButton,
                                    onValueChange = { p.onChoose(o.value) },
                                ).padding(start = 8.dp)
                                .testTag("${p.tag}_${o.value}"),
                        leadingContent = { RadioButton(selected = selected, onClick = null) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
            }
            // A null picker or filter set omits its section, title included.
            picker?.let { pickerSection(it) }
            filters?.let { f ->
                sectionTitle(f.label)
                for (o in f.options) {
                    val checked = o.value in f.chosen
                    val rowLabel = o.label
                    // The whole row is the toggle target, and the Checkbox gets a null handler so
                    // it adds no second click target. Each change passes a new collection to
                    // onChange, with this value added or removed, rather than changing f.chosen
                    // itself.
                    ListItem(
                        headlineContent = { Text(rowLabel) },
                        modifier =
                            Modifier
                                .toggleable(
                                    value = checked,
                                    role = Role.Checkbox,
                                    onValueChange = { c -> f.onChange(if (c) f.chosen + o.value else f.chosen - o.value) },
                                ).padding(start = 8.dp)
                                .testTag("Filter_${o.value}"),
                        leadingContent = { Checkbox(checked = checked, onCheckedChange = null) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
            }
            // The secondary picker appears only with two or more options. With one or none there
            // is nothing to choose, so its section is left out entirely.
            secondaryPicker?.takeIf { it.options.size > 1 }?.let { pickerSection(it) }
        }
    }
}
