package com.obrevik.posv3.ui.reports

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each emitted query to the model's search. */
private class SearchCollector(private val model: ReportsModel) : FlowCollector<String> {
    /**
     * The flow waits for each search call before emitting the next query.
     */
    override suspend fun emit(value: String) {
        model.search(value)
    }
}
