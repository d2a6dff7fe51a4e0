package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Tab with the tax rows: message bars, required-fields note, the rows list and the submit button.
@Composable
private fun RowsTab(model: TaxesModel, work: PageWork, screen: TaxesScreen, state: RowTabState, scope: CoroutineScope) {
    val brand = LocalBrand.current
    val immediate = Dispatchers.Main.immediate
    val compact = LocalTablet.current
    // Remembered so the submit button gets the same callback across recompositions. It is rebuilt
    // only when the scope, dispatcher, model or state changes.
    val submit = remember(scope, immediate, model, state) { { submitRows(scope, immediate, model, state) } }
    Column(Modifier.fillMaxSize().imePadding()) {
        val retry = remember(scope, immediate, model) { { retryRows(scope, immediate, model) } }
        MessageBars(work, retry, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp))
        // Before rows load, the spinner shows only while no problem is reported. Otherwise
        // MessageBars carries the problem and its retry, so the two never show together.
        if (!state.loaded) {
            if (work.problem == null) {
                Loading()
            }
        } else {
            // The pane is part of the tag so tests can tell the panes apart.
            Box(Modifier.weight(1f).fillMaxWidth().testTag("TaxRows_${state.pane}")) {
                Column(Modifier.padding(top = 12.dp)) {
                    FormNote(l("common_fields_required_message"), Modifier.padding(horizontal = 16.dp).testTag("TaxesRequired"))
                    val rowError = state.said
                    Appearing(rowError.isNotEmpty()) {
                        InfoBar(
                            BarTone.Error,
                            l("common_correct_errors"),
                            Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                            detail = rowError,
                            testTag = "TaxesTabErrors"
                        )
                    }
                    // Weight makes the list take the leftover height, which keeps the divider and
                    // submit row at the bottom.
                    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                        // Tighter spacing on tablets wide enough for the row's fields
                        val dense = compact && maxWidth >= (if (state.fields.size > 4) 1400f else 760f).dp
                        LazyColumn(
                            Modifier.fillMaxSize().testTag("TaxRowsList"),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(if (dense) 8.dp else 12.dp)
                        ) {
                            // Keyed by serial so each row's composed state stays with its row when
                            // an earlier row is removed. Shown numbers start at 1, while removal
                            // uses the 0-based index.
                            itemsIndexed(state.rows, key = { _, r -> r.serial }) { index, itemValue ->
                                TaxRowRecord(itemValue, index + 1, state.fields, state.classifications, dense, { state.markDirty() }, { state.remove(index) })
                            }
                        }
                    }
                    HorizontalDivider(color = brand.line)
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), Arrangement.Start, Alignment.Top) {
                        Spacer(Modifier.weight(1f))
                        // Disabled while a submit is running so it cannot be sent twice.
                        Button(
                            submit,
                            Modifier.testTag("TaxesSubmit"),
                            enabled = !state.submitting
                        ) {
                            Text(taxesSubmitLabel())
                        }
                    }
                }
            }
        }
    }
}
