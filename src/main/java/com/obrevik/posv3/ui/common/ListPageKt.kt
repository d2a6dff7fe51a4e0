package com.obrevik.posv3.ui.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand

// Phone toolbar: switches between the selection bar (while selecting) and the search/filter row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> PhoneToolbar(
	selection: ListSelection,
	items: List<T>,
	selectionKey: (T) -> Any,
	texts: ListTexts,
	tickedActions: List<TickedAction>,
	brand: Brand,
	status: ListStatus?,
	search: ListSearch,
	picker: ListPicker?,
	filters: ListFilters?,
	statusPicker: ListPicker?,
) {
	var editing by remember { mutableStateOf(false) }
	// Keyed on selecting, so the two bars animate when switching between them.
	AnimatedContent(targetState = selection.selecting) { selecting ->
		if (selecting) {
			Surface(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 12.dp),
				shape = MaterialTheme.shapes.medium,
				color = MaterialTheme.colorScheme.secondaryContainer) {
				Column(Modifier.padding(horizontal = 4.dp, vertical = 4.dp)) {
					Row(verticalAlignment = Alignment.CenterVertically) {
						IconButton(
							onClick = { selection.clear() }, modifier = Modifier.testTag("SelectDone")) {
							Text(Words.ListActionDone, fontWeight = FontWeight.SemiBold)
						}
						val count = selection.ticked.size
						// The zero check comes first, so an empty list with nothing ticked shows
						// Off rather than On.
						val state = when {
							count == 0 -> ToggleableState.Off
							count == items.size -> ToggleableState.On
							else -> ToggleableState.Indeterminate
						}
						// When every row is already ticked, this unticks exactly the keys of the
						// current items. Otherwise it adds every item's key to the ticked set.
						val tickAll: () -> Unit = {
							val all = items.map(selectionKey)
							if (count == items.size) selection.ticked.removeAll(
								all.toSet()) else selection.ticked.addAll(all)
						}
						TriStateCheckbox(state, tickAll, modifier = Modifier.testTag("TickAll")
						.semantics { contentDescription = texts.tickAll })
						Text(
							Words.t("list_ticked", count),
							modifier = Modifier.padding(start = 4.dp).testTag("TickedCount"),
							color = MaterialTheme.colorScheme.onSecondaryContainer,
							fontWeight = FontWeight.SemiBold)
					}
					FlowRow(modifier = Modifier.padding(
						start = 8.dp, end = 8.dp, bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(
						8.dp)) {
						tickedActions.forEach { act ->
							val enabled = act.enabled(selection.ticked.toList())
							val color = if (act.danger) ButtonDefaults.textButtonColors(
								contentColor = brand.danger) else ButtonDefaults.textButtonColors()
							TextButton(
								onClick = { act.onClick(selection.ticked.toList()) }, modifier = Modifier.testTag(
								act.tag), enabled = enabled, colors = color) { ButtonWords(act.icon, act.name) }
						}
					}
				}
			}
		} else Column {
			Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 4.dp),
				verticalAlignment = Alignment.CenterVertically) {
				SearchField(search, Modifier.weight(1f))
				// && binds tighter than ||, so the filter button shows whenever there is a picker
				// or filters. The status picker alone counts only when it has more than one
				// option.
				if (picker != null || filters != null || statusPicker != null && statusPicker.options.size > 1) {
					// Badge count is the chosen filters plus one if the picker narrows. For
					// example, 2 chosen filters and a narrowing picker give 3. At 0 the badge is
					// hidden.
					val n = (filters?.chosen?.size ?: 0) + if (picker?.narrows
						== true) 1 else 0
					IconButton(onClick = { editing = true }, modifier = Modifier.testTag(
						"FiltersSheetButton")) {
						BadgedBox(badge = {
							if (n > 0) Badge {
								Text(n.toString())
							}
						}) { Icon(Icons.Filled.FilterList, contentDescription = texts.filters) }
					}
				}
				// Select is shown only when there are ticked actions; with none, the selection
				// bar's action row would be empty.
				if (tickedActions.isNotEmpty()) IconButton(
					onClick = { selection.selecting = true }, modifier = Modifier.testTag(
					"SelectButton")) { Icon(Icons.Filled.Checklist, Words.ActionSelect) }
			}
			if (status != null) StatusChips(status, Modifier.fillMaxWidth().padding(start = 12.dp,
				end = 12.dp, top = 6.dp))
		}
	}
}
