/*
 * Holds composable lambdas as fields of a singleton object, so every caller shares the same
 * instances: one renders a notice row as a card, the other shows an info note.
 */
package com.obrevik.posv3.ui.notices

import androidx.compose.runtime.Composable
import com.obrevik.pos.core.NoticeListRow
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar

// Shared composable lambdas used by the notices page.
internal object ComposableSingletonsNoticesPage {
  /**
   * Passes each NoticeListRow straight to NoticeCard.
   */
  val noticeCardItem: @Composable (NoticeListRow) -> Unit = { it: NoticeListRow ->
    NoticeCard(it)
  }

  /**
   * Info-toned bar with text looked up through l; the test tag lets UI tests locate it.
   */
  val systemOnlyNoteBar: @Composable () -> Unit = {
    InfoBar(BarTone.Info, l("common_system_only_note"), testTag = "NoticesSystemOnly")
  }
}
