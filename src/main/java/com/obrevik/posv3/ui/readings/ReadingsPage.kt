package com.obrevik.posv3.ui.readings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReadingChoice
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.TextButton
import kotlinx.coroutines.launch

internal fun l(key: String, vararg args: String): String = ReadingWords.line(key, *args)

/**
 * The X/Z readings page: the kind chooser, the day/location/machine filters, the notes, the
 * Z close offer, the tapes and the closed Z list; a print replaces the page until Back.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReadingsView(
    model: ReadingsModel,
    title: String? = null,
    onBack: () -> Unit,
    onOpenCashups: (() -> Unit)? = null,
) {
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    val scroll = rememberScrollState()
    val work = model.work
    val page = model.page
    val printed = model.printed
    // Every action runs in the page's scope, so leaving the page cancels it.
    val act: (suspend (ReadingsModel) -> Unit) -> () -> Unit = { job -> { scope.launch { job(model) } } }
    LaunchedEffect(model) { openReadings(model) }
    val context = LocalContext.current
    // A print goes to paper through the receipts' print path as its preview shows.
    LaunchedEffect(printed) { printed?.tapes?.takeIf { it.isNotEmpty() }?.let { printTapes(context, model.session.info, it) } }
    // A newly seen or closed Z is shown from the top.
    LaunchedEffect(model.toTop) { if (model.toTop > 0) scroll.animateScrollTo(0) }

    Column(Modifier.fillMaxSize().testTag("ReadingsPage")) {
        Appearing(model.loading || work.slow != null) { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        Column(
            Modifier.fillMaxSize().verticalScroll(scroll).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onBack, modifier = Modifier.testTag("ReadingsBack"), content = ReadingsPageButtons.backContent)
                if (onOpenCashups != null) {
                    TextButton(onClick = onOpenCashups, modifier = Modifier.testTag("ReadingsOpenCashups"),
                        content = ReadingsPageButtons.openCashupsContent)
                }
            }
            Text(
                title ?: page?.let { l(it.titleKey) } ?: "",
                Modifier.testTag("ReadingsTitle"),
                color = brand.ink,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            page?.subtitle?.takeIf { it.isNotEmpty() }?.let {
                Text(ReadingWords.said(it), color = brand.muted, style = MaterialTheme.typography.bodyMedium)
            }
            // The chooser appears only when both kinds may be shown.
            if (model.xShown && model.zShown) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(!model.z, { scope.launch { chooseZ(model, false) } }, { Text(l("rpos_bir_x_reading")) },
                        Modifier.testTag("ReadingsX"))
                    FilterChip(model.z, { scope.launch { chooseZ(model, true) } }, { Text(l("rpos_bir_z_reading")) },
                        Modifier.testTag("ReadingsZ"))
                }
            }
            MessageBars(work, onTryAgain = act { tryAgain(it) })
            if (printed != null) {
                // The print preview: the printed tapes, or why printing was refused.
                printed.refused?.let { Text(ReadingWords.said(it.parts), Modifier.testTag("ReadingsPrintRefused"), color = brand.danger) }
                printed.tapes.forEachIndexed { i, tape -> ReadingTapeView(tape, "ReadingsPrinted$i", Modifier.fillMaxWidth()) }
                TextButton(onClick = act { printBack(it) }, modifier = Modifier.testTag("ReadingsPrintBack"),
                    content = ReadingsPageButtons.backContent)
                return@Column
            }
            if (page == null) return@Column
            page.refused?.let {
                Text(ReadingWords.said(it.parts), Modifier.testTag("ReadingsRefused"), color = brand.danger)
                return@Column
            }
            if (page.dayShown) {
                OutlinedTextField(model.day, { model.day = it }, Modifier.testTag("ReadingsDay"),
                    label = { Text(l("rpos_bir_day")) }, singleLine = true)
            }
            Choices(page.locations, model.location, "ReadingsLocation") { model.location = it }
            Choices(page.machines, model.machine, "ReadingsMachine") { model.machine = it }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilledTonalButton(onClick = act { showReadings(it) }, enabled = !model.loading,
                    modifier = Modifier.testTag("ReadingsShow"), content = ReadingsPageButtons.showContent)
                if (page.print) {
                    FilledTonalButton(onClick = act { printReadings(it) }, modifier = Modifier.testTag("ReadingsPrint"),
                        content = ReadingsPageButtons.printContent)
                }
                if (page.backToOpen) {
                    TextButton(onClick = act { backToOpen(it) }, modifier = Modifier.testTag("ReadingsBackToOpen"),
                        content = ReadingsPageButtons.backToOpenContent)
                }
            }
            page.notes.forEach { note ->
                Text(ReadingWords.note(note), color = if (note.warning) brand.warning else brand.muted,
                    style = MaterialTheme.typography.bodyMedium)
            }
            page.close?.let { offer ->
                Text(listOf(offer.machineName, offer.fromText).filter { it.isNotEmpty() }.joinToString(" · "),
                    Modifier.testTag("ReadingsCloseFrom"), color = brand.ink)
                FilledTonalButton(onClick = { scope.launch { closeZOffer(model, offer) } },
                    enabled = offer.canClose && !model.closing, modifier = Modifier.testTag("ReadingsCloseZ"),
                    content = ReadingsPageButtons.zCloseContent)
            }
            if (page.empty) Text(l("rpos_bir_empty"), Modifier.testTag("ReadingsEmpty"), color = brand.muted)
            page.tapes.forEachIndexed { i, tape -> ReadingTapeView(tape, "ReadingsTape$i", Modifier.fillMaxWidth()) }
            page.closed?.forEach { row ->
                Column(Modifier.fillMaxWidth().testTag("ReadingsClosed${row.zId}")) {
                    Text("Z ${row.zCounter} · ${row.fromText} – ${row.toText}", color = brand.ink,
                        fontWeight = if (row.current) FontWeight.SemiBold else FontWeight.Normal)
                    Text(listOf(row.siText, row.salesText, row.closedBy).filter { it.isNotEmpty() }.joinToString(" · "),
                        color = brand.muted, style = MaterialTheme.typography.bodySmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(onClick = { scope.launch { seeReading(model, row.zId) } },
                            modifier = Modifier.testTag("ReadingsSee${row.zId}"), content = ReadingsPageButtons.zSeeContent)
                        TextButton(onClick = { scope.launch { printReadingById(model, row.zId) } },
                            modifier = Modifier.testTag("ReadingsPrint${row.zId}"), content = ReadingsPageButtons.zPrintContent)
                    }
                }
            }
        }
    }
}

/** One chip per choice; nothing when there is no choice to make. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Choices(choices: List<ReadingChoice>, chosen: String, tag: String, onChoose: (String) -> Unit) {
    if (choices.isEmpty()) return
    FlowRow(Modifier.testTag(tag), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        choices.forEach { c ->
            FilterChip(c.value == chosen, { onChoose(c.value) }, { Text(ReadingWords.said(c.words)) })
        }
    }
}
