package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportsScreen
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.ModuleWords
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Starts the tile view's model work on the given dispatcher.
 */
private fun tilesViewLaunch(
  scope: CoroutineScope,
  dispatcher: MainCoroutineDispatcher,
  model: ReportsModel,
) {
  scope.launch(dispatcher, block = tilesViewLoad(model))
}

/**
 * Item keys must be unique within the grid, which throws on duplicates. Tile subjects must
 * therefore differ from each other and from "find", "own", "found", "empty" and "none". Only the
 * emptiness of reports is read here; drawnTiles supplies the cards.
 */
private fun LazyStaggeredGridScope.tilesViewGrid(
  reports: List<DrawnTile?>,
  screen: ReportsScreen,
  wide: Boolean,
  searching: Boolean,
  matchCount: Int,
  drawnTiles: List<DrawnTile>,
  brand: Brand,
  model: ReportsModel,
) {
  // full-width line with the find field, and the found count beside it when wide
  if (reports.isNotEmpty()) item(
      key = "find",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
      ) {
        if (wide) {
          // the count is shown only while a search term has matches
          val hasMatches = searching && matchCount > 0
          // An empty string still composes this weighted Text, so it keeps filling the row and
          // holding the find field at the end. The live region then politely announces the count
          // when it appears.
          val string: String = if (hasMatches) foundWords(matchCount) else ""
          val s: TextStyle = MaterialTheme.typography.bodyMedium
          val muted: Color = brand.muted
          Text(
            text = string,
            color = muted,
            style = s,
            modifier = Modifier
              .weight(weight = 1f)
              .testTag(tag = "ReportsFound")
              .semantics(
                properties = { this.liveRegion = LiveRegionMode.Polite },
              ),
          )
          // On wide layouts the field has a fixed 360.dp width, and the count takes the remaining
          // space.
          FindField(
            model = model,
            modifier = Modifier.width(360.dp),
          )
        } else {
          FindField(
            model = model,
            modifier = Modifier.weight(weight = 1f),
          )
        }
      }
    }
  // notice that these reports cover only the user's own activity
  if (screen.ownOnly) item(
      key = "own",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      Text(text = l("rpos_reports_own_only"))
    }
  // without room beside the find field, the count gets its own line
  if (!wide && searching && matchCount > 0) {
    // This runs only when not wide, and the in-row count runs only when wide, so at most one
    // "ReportsFound" node is ever composed.
    item(
      key = "found",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      val s: String = foundWords(matchCount)
      val muted: androidx.compose.ui.graphics.Color = brand.muted
      val bodySmall: TextStyle = MaterialTheme.typography.bodySmall
      Text(
        text = s,
        color = muted,
        style = bodySmall,
        modifier = Modifier
          .padding(start = 4.dp)
          .testTag(tag = "ReportsFound")
          .semantics(
            properties = { this.liveRegion = LiveRegionMode.Polite },
          ),
      )
    }
  }
  // the tiles, keyed on their subject
  itemsIndexed(
    drawnTiles,
    key = { _, t -> t.tile.subject },
  ) { _, pinnedTile ->
    ReportTileCard(
      dt = pinnedTile,
      model = model,
    )
  }
  // With no reports at all, the find line is skipped and this empty state wins. The no-match state
  // is offered only when reports exist but the search matches zero.
  if (reports.isEmpty()) item(
      key = "empty",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      EmptyState(
        icon = Icons.Filled.Lock,
        title = l("rpos_reports_none_title"),
        text = l("rpos_reports_none_text") + " " + l(screen.whoKey),
        testTag = "ReportsEmpty",
      )
    } else if (searching && matchCount == 0) {
    // nothing matches the search term: offer a way back to all reports
    item(
      key = "none",
      span = StaggeredGridItemSpan.FullLine,
    ) {
      EmptyState(
        icon = Icons.Filled.SearchOff,
        title = ModuleWords.l("rpos_reports_find_none", model.find),
        text = l("rpos_reports_find_none_help"),
        testTag = "ReportsNoMatch",
      ) {
        FilledTonalButton(
          onClick = model::showAll,
          modifier = Modifier.testTag(tag = "ReportsShowAll"),
        ) {
          Text(text = l("rpos_reports_show_all"))
        }
      }
    }
  }
}

/** Phrase for how many reports match the search. */
private fun foundWords(count: Int): String {
  // Exactly one match gets its own phrase. Callers here pass only counts above zero, so 2 gives
  // the "many" phrase with "2".
  if (count == 1) return l("rpos_reports_find_one")
  return ModuleWords.l("rpos_reports_find_many", count.toString())
}
