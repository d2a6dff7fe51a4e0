package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that opens the report.
internal fun openReport(model: ReportModel): suspend CoroutineScope.() -> Unit =
    { model.open() }
