package com.obrevik.posv3.ui.receiving

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

private suspend fun suggestFieldSearch(
    value: String,
    search: suspend (String) -> List<Pair<String, String>>?,
    none: (String) -> String,
    suggestions: MutableState<List<Pair<String, String>>>,
    open: MutableState<Boolean>,
) {
    // The search waits 300 ms before it runs.
    delay(300)
    val q = value.trim()
    if (q.isEmpty()) {
        suggestions.value = emptyList()
        open.value = false
        return
    }
    // A null result leaves the current suggestions untouched
    val hits = search(q) ?: return
    // An empty result still opens the list, with one entry built from none(q).
    suggestions.value = if (hits.isEmpty()) listOf("" to none(q)) else hits
    open.value = true
}
