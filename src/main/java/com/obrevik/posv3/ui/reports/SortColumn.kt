package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.ReportColumn
import kotlinx.coroutines.CoroutineScope

/** Sorts the report by the tapped header's column. */
internal fun sortColumn(model: ReportModel, c: ReportColumn): suspend CoroutineScope.() -> Unit = {
    model.sort(c.key)
}
