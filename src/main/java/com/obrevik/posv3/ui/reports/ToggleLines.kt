package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

/** Expands or collapses the lines of a report row. */
internal fun toggleLines(model: ReportModel, it: String): suspend CoroutineScope.() -> Unit = {
    model.toggleLines(it)
}
