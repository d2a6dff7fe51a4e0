/*
 * Builds a search block that reads state.typed when it runs, not when built.
 */
package com.obrevik.posv3.ui.home

import kotlinx.coroutines.CoroutineScope

internal fun typedSearchAction(state: NoticeBoardState): suspend CoroutineScope.() -> Unit = {
    state.find(state.typed)
}
