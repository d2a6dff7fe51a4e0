/*
 * Draws one lazy-list row in a Box with item animations, using InlineRow when isInline is set and
 * CardRow otherwise.
 */
package com.obrevik.posv3.ui.taxes

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.Motion

@Composable
internal fun LazyItemScope.RowsTabItem(
  isInline: Boolean,
  items: List<TaxRowState>,
  tab: RowTabState,
  screen: TaxesScreen,
  save: () -> Unit,
  index: Int,
) {
  val row = items[index]
  // Fade-in delay grows 30 ms per index, capped at index 10 (index 3 waits 90 ms, index 15 waits
  // 300 ms); fade-in and placement run 220 ms, fade-out 160 ms.
  Box(
    Modifier.animateItem(
      fadeInSpec = tween(220, index.coerceAtMost(10) * 30, Motion.easeOut),
      placementSpec = tween(220, easing = Motion.easeOut),
      fadeOutSpec = tween(160, easing = Motion.easeExit),
    )
  ) {
    if (isInline) InlineRow(tab, row, screen, save)
    else CardRow(tab, row, screen, save)
  }
}
