package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

/*
 * Message bars (recovery, problem, error and notice) stacked in a column above the page.
 */
@Composable
private fun Messages(m: ReceivingModel, top: Dp) {
    // The column stays visible while any of the four messages is set. Each close button clears
    // only its own field, so the block animates out only after the last bar is dismissed.
    AnimatedVisibility(visible = m.recovery != null || m.problem != null || m.error != null || m.notice != null) {
        Column(Modifier.padding(top = top), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Bars always stack in this order: recovery, problem, error, notice.
            m.recovery?.let {
                RecvBar(
                    if (it.warning) BarKind.Warning else BarKind.Info,
                    it.title, it.message,
                    Modifier.testTag("recv-recovery"),
                    onClose = { m.recovery = null },
                )
            }
            m.problem?.let {
                // A Busy problem shows as a warning rather than an error, and the retry button is
                // offered only while m.canRetry holds.
                RecvBar(
                    if (it.kind == RecvProblemKind.Busy) BarKind.Warning else BarKind.Error,
                    it.title, it.fix,
                    Modifier.testTag("recv-problem"),
                    onClose = { m.problem = null },
                    action = if (m.canRetry) {
                        { BarAction(Icons.Filled.Refresh, Words.t("try_again"), m::retry) }
                    } else null,
                )
            }
            // An error carries no title of its own, so a shared title is shown with it.said() as
            // the text.
            m.error?.let {
                RecvBar(
                    BarKind.Error, Words.t("message_error"), it.said(),
                    Modifier.testTag("recv-error"), onClose = { m.error = null },
                )
            }
            m.notice?.let {
                RecvBar(
                    if (it.success) BarKind.Success else BarKind.Info,
                    it.title, it.message,
                    Modifier.testTag("recv-notice"), onClose = { m.notice = null },
                )
            }
        }
    }
}
