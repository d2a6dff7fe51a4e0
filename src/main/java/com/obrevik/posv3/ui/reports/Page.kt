package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

/** Moves the report to the given page. */
internal fun page(model: ReportModel, it: Long): suspend CoroutineScope.() -> Unit = {
    model.page(it)
}
