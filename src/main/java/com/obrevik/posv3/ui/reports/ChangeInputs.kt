package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.CoroutineScope

// Coroutine body that hands several input changes to the report model at once.
internal fun changeInputs(model: ReportModel, vararg changes: Pair<String, String>): suspend CoroutineScope.() -> Unit =
    { model.change(arrayOf(*changes)) }
