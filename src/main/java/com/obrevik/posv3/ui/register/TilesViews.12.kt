package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.CartLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.TextButton

@Composable
private fun TicketCard(
    line: CartLine,
    celRank: Int,
    nameVisible: Boolean,
    model: RegisterModel,
    inputs: LineInputs,
    editable: Boolean,
    onUndoRemove: (() -> Unit)?,
    caption: String,
    groupMark: String? = null,
    indentMark: Boolean = false,
    t: Words,
    modifier: Modifier = Modifier,
) {
    val brand = LocalBrand.current
    val scheme = MaterialTheme.colorScheme
    var expanded by rememberTiles(line.line, false)
    // Rebuilt only when the words or the line change, not on every expand toggle.
    val words = remember(t, line) { LineWords(line, t) }

    Surface(modifier = modifier) {
        Column(Modifier.padding(start = 12.dp, top = 2.dp, end = 4.dp, bottom = 8.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                // The weight gives the name column whatever width the total and delete button
                // leave, so a long name wraps to two lines and then ellipsizes instead of pushing
                // them off the row.
                Column(Modifier.weight(1f).padding(top = 10.dp)) {
                    Text(
                        line.name, color = brand.ink, maxLines = 2,
                        overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall,
                    )
                    // An empty caption adds no row, so the name sits directly above the special
                    // text.
                    if (caption.isNotEmpty()) Caption(caption)
                    Special(words, Alignment.Start)
                }
                // Lines of item type 2 get an editable total cell instead of a plain total.
                val hasTotalCell = line.itemType == 2L
                // The editable cell gets a fixed 104dp width. The plain total uses 10dp top
                // padding, the same as the name column, so the two texts start level.
                Box(
                    if (hasTotalCell) Modifier.width(104.dp).padding(start = 8.dp, top = 4.dp)
                    else Modifier.padding(start = 8.dp, top = 10.dp)
                ) {
                    if (hasTotalCell) {
                        TotalCell(model, inputs, editable)
                    } else {
                        Text(
                            line.discountedTotalText, color = brand.ink, fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                }
                DeleteButton(model, inputs, editable)
            }
            Row(
                Modifier.fillMaxWidth().padding(end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                QtyCell(model, inputs, editable)
                Spacer(Modifier.weight(1f))
                // This is used as the icon's content description and includes the line name, so
                // each line's toggle is announced distinctly.
                val moreLabel = Words.t(if (expanded) "tiles_line_less" else "tiles_line_more", line.name)
                TextButton(
                    { expanded = !expanded },
                    Modifier.heightIn(min = 40.dp).testTag("TicketMore" + line.line),
                    contentPadding = PaddingValues(start = 8.dp, end = 4.dp),
                ) {
                    Text(
                        Words.t(if (expanded) "tiles_line_close" else "tiles_line_edit"),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Spacer(Modifier.width(2.dp))
                    Crossfade(expanded, label = "more") { open ->
                        Icon(
                            if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, moreLabel,
                            Modifier.size(20.dp),
                        )
                    }
                }
            }
            // The exit animation runs 160ms, shorter than the 200ms enter, so collapsing feels
            // quicker.
            AnimatedVisibility(
                expanded,
                enter = fadeIn(Motion.enter(200)) + expandVertically(Motion.enter(200)),
                exit = fadeOut(Motion.exit(160)) + shrinkVertically(Motion.exit(160)),
            ) {
                TicketDetails(line, model, inputs, editable, scheme)
            }
            // This sits outside the expandable section, so it shows for serialized lines whether
            // or not the details are expanded.
            if (line.isSerialized) {
                UnderRow(model, inputs, editable, Modifier.padding(end = 8.dp))
            }
        }
    }
}
