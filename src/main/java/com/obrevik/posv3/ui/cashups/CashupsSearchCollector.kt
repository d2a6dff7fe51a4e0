/*
 * Feeds each search string this collector receives to model.search on the main dispatcher.
 */
package com.obrevik.posv3.ui.cashups

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

private class CashupsSearchCollector(private val main: MainCoroutineDispatcher, private val model: CashupsModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // withContext returns only after search finishes, so values are handled one at a time.
        withContext(main) { model.search(value) }
    }
}
