package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventRepeat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PickerButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Input row of the report screen: the date range, time and filter pickers,
// and the sort and columns chips.
@Composable
private fun Inputs(model: ReportModel, scope: CoroutineScope) {
	// Nothing renders until a page exists, and a refused page shows no inputs.
	val page = model.page ?: return
	if (page.refused != null) return
	val immediate = Dispatchers.Main.immediate
	val tablet = LocalTablet.current
	// Remembered on scope, dispatcher and model so recompositions reuse one callback.
	// Main.immediate runs applyChanges without waiting for a redispatch when already on the main
	// thread.
	val change: (Array<Pair<String, String?>>) -> Unit = remember(scope, immediate, model) { { pairs -> scope.launch(immediate) { model.applyChanges(*pairs) } } }
	Row(
		Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp).testTag("ReportInputs").semantics { contentDescription = l("reports_report_input") },
		verticalAlignment = Alignment.CenterVertically,
	) {
		// Weight 1 gives the scrolling chips only the width left over, so the tablet columns chip
		// stays visible at the end.
		Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
			page.dates?.let { dates ->
				DatesChip(dates) { from, to -> change(arrayOf("start" to from, "end" to to)) }
				if (dates.withTime) {
					// The chip given false edits only start, and the one given true edits only
					// end.
					TimeChip(dates, false) { change(arrayOf("start" to it)) }
					TimeChip(dates, true) { change(arrayOf("end" to it)) }
				}
				// Preset ranges: the one matching the current dates is selected; picking one sets start and end.
				val activeRange = dates.ranges.firstOrNull { it.from.take(10) == dates.start.take(10) && it.to.take(10) == dates.end.take(10) }
				PickerButton(ListPicker(Words.t("rp_ranges"), Icons.Filled.EventRepeat,
					dates.ranges.map { Option(it.labelKey, l(it.labelKey)) }, activeRange?.labelKey, "ReportRange") { key ->
					dates.ranges.firstOrNull { it.labelKey == key }?.let { change(arrayOf("start" to it.from, "end" to it.to)) }
				})
			}
			// Every filter picker writes the same "filter" key.
			page.filters.forEach { f -> FilterPicker(f) { value -> change(arrayOf("filter" to value)) } }
			// Sort and columns chips sit in the scrolling chip row on phones only.
			if (!tablet) {
				// The sort chip appears only once rows are loaded.
				if (model.rows != null) SortChip(model, scope)
				if (page.columns.isNotEmpty()) ColumnsChip(model)
			}
		}
		// Tablet: the columns chip sits outside the scrolling row.
		if (tablet && page.columns.isNotEmpty()) {
			Spacer(Modifier.width(12.dp))
			ColumnsChip(model)
		}
	}
}
