package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that sorts the report by the given key.
internal fun sortReport(model: ReportModel, key: String): suspend CoroutineScope.() -> Unit =
    { model.sort(key) }
