package com.obrevik.posv3.ui.home

import kotlinx.coroutines.CoroutineScope

/** Runs a search with an empty query. */
internal fun emptySearchAction(state: NoticeBoardState): suspend CoroutineScope.() -> Unit = {
    state.find("")
}
