/*
 * Draws one activity log entry inside a lazy list item. The row at the given index fades in, then
 * a tappable row lays out one cell per visible column, with a divider below. The instance holds
 * the items, model, colours and width flag, and invoke is called per index. Tapping a row hands it
 * to the model's showDetail.
 */
package com.obrevik.posv3.ui.activitylog

import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.ActivityRow
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion

/**
 * Shared by all rows; wide decides whether wideOnly columns appear.
 */
internal class ActivityLogTableRowContent(
    private val items: List<ActivityRow>,
    private val model: ActivityLogModel,
    private val brand: Brand,
    private val wide: Boolean
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // An index outside items throws here, so i must come from this same list.
        val row = items[i]
        // Rows fade in with a staggered delay, capped after the first ten
        Column(
            with(scope) {
                // animateItem is only reachable inside LazyItemScope, hence with(scope). Example:
                // i = 3 waits 90 ms, while i = 25 is capped to 10 and waits 300 ms.
                Modifier.animateItem(
                    fadeInSpec = tween(
                        durationMillis = 220,
                        delayMillis = i.coerceAtMost(10) * 30,
                        easing = Motion.easeOut
                    )
                )
            }
        ) {
            // Clickable comes before padding, so the padded edges are tappable too; the test tag
            // and content description come from the row's id and summary.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(role = Role.Button) { model.showDetail(row) }
                    .padding(horizontal = 12.dp)
                    .testTag("Row" + row.activityId)
                    .semantics { contentDescription = row.summary },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Narrow layouts drop wideOnly columns; wide layouts keep every column.
                columns.filter { wide || !it.wideOnly }.forEach { column ->
                    val cellModifier = cell(column).padding(horizontal = 4.dp)
                    // The action column shows a pill in a box instead of text, still sized by the
                    // cell modifier.
                    if (column.key == "action") {
                        Box(cellModifier) {
                            ActionPill(row)
                        }
                    } else {
                        // Any key not listed, device included, shows the device field.
                        val text = when (column.key) {
                            "summary" -> row.summary
                            "person" -> row.person
                            "record" -> row.record
                            "at" -> row.`when`
                            "ip" -> row.ip
                            else -> row.device
                        }
                        // Anonymous actors and metadata columns are shown muted
                        val color = if (column.key == "person" && row.personId == 0L) {
                            brand.muted
                        } else if (setOf("at", "ip", "device").contains(column.key)) {
                            // Time, address and device cells are muted on every row.
                            brand.muted
                        } else {
                            brand.ink
                        }
                        // Person names are bold; every cell stays on one line, cut with an
                        // ellipsis.
                        Text(
                            text = text,
                            modifier = cellModifier,
                            color = color,
                            fontWeight = if (column.key == "person") FontWeight.SemiBold else FontWeight.Normal,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // Drawn under every row, the last one included, with the line colour's alpha set to
            // 0.6.
            HorizontalDivider(color = brand.line.copy(alpha = 0.6f))
        }
    }
}
