package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that asks the report model to try again.
internal fun tryAgainReport(model: ReportModel): suspend CoroutineScope.() -> Unit =
    { model.tryAgain() }
