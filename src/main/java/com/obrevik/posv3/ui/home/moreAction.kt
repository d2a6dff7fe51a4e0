/*
 * Builds a suspend block that calls state.more each time it runs.
 */
package com.obrevik.posv3.ui.home

import kotlinx.coroutines.CoroutineScope

internal fun moreAction(state: NoticeBoardState): suspend CoroutineScope.() -> Unit = {
    state.more()
}
