package com.obrevik.posv3.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

internal class NoticeBoardSearchCollector(
    private val scope: CoroutineScope,
    private val main: MainCoroutineDispatcher,
    private val state: NoticeBoardState,
) : FlowCollector<String> {
    private var job: Job? = null

    override suspend fun emit(q: String) {
        // Launching instead of calling find directly lets emit return at once; the previous search
        // is cancelled so only the newest one keeps running.
        job?.cancel()
        job = scope.launch(main) { state.find(q) }
    }
}
