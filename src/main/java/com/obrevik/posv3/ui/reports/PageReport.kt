package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that moves the report to the given page.
internal fun pageReport(model: ReportModel, page: Long): suspend CoroutineScope.() -> Unit =
    { model.page(page) }
