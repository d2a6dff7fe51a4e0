package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.LocalTablet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ReportView(model: ReportModel, onBack: () -> Unit, onView: (String, List<String>) -> Unit) {
    val brand = LocalBrand.current
    val scope = rememberCoroutineScope()
    val immediate = Dispatchers.Main.immediate
    val work = model.work
    val tablet = LocalTablet.current
    // Keyed on the model, so a new model instance triggers a fresh load. Main.immediate lets the
    // load start without waiting for another dispatch when already on the main thread.
    LaunchedEffect(model) { launch(immediate) { model.load() } }

    Column(Modifier.fillMaxSize().testTag("ReportPage")) {
        // Progress bar and status text, shown only while slow work is running
        Appearing(work.slow != null) {
            Column {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                // Falls back to empty text when slow is null.
                Text(work.slow ?: "", Modifier.padding(start = 16.dp, top = 4.dp).testTag("ReportProgressText"), color = brand.muted, style = MaterialTheme.typography.bodySmall)
            }
        }

        // One button is shared by the tablet and phone layouts. It is disabled while loading so a
        // second run cannot start, and a spinner replaces its label.
        val runReport: @Composable () -> Unit = {
            Button(onClick = { scope.launch(immediate) { model.run() } }, enabled = !model.loading, modifier = Modifier.fillMaxWidth().height(52.dp).testTag("RunReport")) { if (model.loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text("Run report") }
        }
        if (tablet) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
                Head(model, onBack, onView)
                runReport()
                // While work is refused, inputs and results are hidden, but the header and run
                // button stay.
                if (work.refused == null) {
                    Inputs(model, scope)
                    Refusals(model)
                    val page = model.page
                    // The table appears only when a page exists and neither the page nor the model
                    // reports a refusal or failure. The spinner shows only for a first load with
                    // no page yet. A failed or refused page shows nothing here.
                    if (page == null || page.refused != null || page.failed != null || model.failed != null) {if (model.loading && model.page == null) Loading()} else {
                        Spacer(Modifier.height(12.dp))
                        TabletTable(model, scope)
                        model.page?.let { current ->
                            if (current.summary.isNotEmpty() && model.rows != null) {
                                Spacer(Modifier.height(12.dp))
                                Stats(current, tablet = true, modifier = Modifier.padding(horizontal = 16.dp))
                            }
                        }
                    }
                }
            }
        } else {
            PhoneReport(model, scope, onBack, onView, runReport)
        }
    }
}
