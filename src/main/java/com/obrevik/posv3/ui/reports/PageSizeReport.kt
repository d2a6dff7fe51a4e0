package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that changes the report's page size.
internal fun pageSizeReport(model: ReportModel, size: Long): suspend CoroutineScope.() -> Unit =
    { model.pageSize(size) }
