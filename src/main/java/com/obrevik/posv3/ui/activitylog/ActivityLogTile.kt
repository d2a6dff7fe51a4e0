/*
 * Supplies what an office grid needs for the Activity Log entry: a string key, an icon, a
 * localized title, a permission check and the tile itself. The check runs the shop call on IO and
 * turns any ordinary failure into false, so a caller can simply treat the log as unavailable. The
 * tile is a clickable card that shrinks on press through an interaction source it shares with
 * pressScale, and it fades in with a delay staggered by its grid index.
 */
package com.obrevik.posv3.ui.activitylog

import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.pressScale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal const val ACTIVITY_LOG: String = "activity_log"

internal val ActivityLogIcon: ImageVector = Icons.AutoMirrored.Filled.ListAlt

internal fun activityLogName(): String = ModuleWords.l("rpos_activity_title")

/** Checks on IO whether the session may open the Activity Log; false if the check fails. */
internal suspend fun mayOpenActivityLog(session: Session): Boolean = try {
  withContext(Dispatchers.IO) { session.shop.mayOpenActivityLog() }
} catch (e: CancellationException) {
  throw e
} catch (_: Exception) {
  false
}

@Composable
internal fun LazyGridItemScope.ActivityLogTile(
  index: Int,
  onOpen: () -> Unit,
) {
  // The source is remembered so it survives recomposition; the Card and pressScale share it, so a
  // press on the card drives the scale.
  val src = remember { MutableInteractionSource() }
  Card(
    onClick = onOpen,
    modifier = Modifier
      .fillMaxWidth()
      .pressScale(src)
      .testTag("Office_activity_log")
      .animateItem(
        fadeInSpec = tween(
          durationMillis = 220,
          delayMillis = index.coerceAtMost(10) * 30,
          easing = Motion.easeOut,
        ),
      ),
    colors = CardDefaults.cardColors(
      containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ),
    interactionSource = src,
  ) {
    Column(
      modifier = Modifier.padding(20.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      // The content description is null because the text below already names the tile.
      Icon(ActivityLogIcon, null, tint = MaterialTheme.colorScheme.primary)
      Text(
        activityLogName(),
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
      )
    }
  }
}
