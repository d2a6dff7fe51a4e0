package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

/** Changes the number of report rows per page. */
internal fun pageSize(model: ReportModel, it: Long): suspend CoroutineScope.() -> Unit = {
    model.pageSize(it)
}
