/*
 * Builds a suspend block that acknowledges the given notice by its noticeId when launched.
 */
package com.obrevik.posv3.ui.home

import com.obrevik.pos.core.BoardNotice
import kotlinx.coroutines.CoroutineScope

internal fun acknowledgeAction(
    state: NoticeBoardState,
    notice: BoardNotice,
): suspend CoroutineScope.() -> Unit = {
    state.acknowledge(notice.noticeId)
}
