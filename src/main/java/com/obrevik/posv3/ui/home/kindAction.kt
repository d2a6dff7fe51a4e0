/*
 * Builds a suspend block that passes kind to state.chooseKind when run.
 */
package com.obrevik.posv3.ui.home

import kotlinx.coroutines.CoroutineScope

internal fun kindAction(state: NoticeBoardState, kind: String): suspend CoroutineScope.() -> Unit = {
    state.chooseKind(kind)
}
