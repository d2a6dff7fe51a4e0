package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.filled.MoveToInbox
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words

/**
 * The when covers every ReceivingMode, so a new mode will not compile until it is given an icon.
 */
private fun kindIcon(mode: ReceivingMode): ImageVector = when (mode) {
    ReceivingMode.RECEIVE -> Icons.Filled.MoveToInbox
    ReceivingMode.RETURN -> Icons.AutoMirrored.Filled.AssignmentReturn
    ReceivingMode.REQUISITION -> Icons.Filled.SwapHoriz
    ReceivingMode.ORDER -> Icons.Filled.ShoppingCart
}

/**
 * FlowRow needs the experimental layout opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun KindChoice(
    model: ReceivingModel,
    s: ReceivingScreen,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val offered = model.offered
    // With nothing offered, no control is drawn at all.
    if (offered.isEmpty()) return
    // Labels are built in the same order as offered, so labels[index] belongs to the option at
    // that index.
    val labels = offered.map { Words.line(it.labelKey) }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        val measurer = rememberTextMeasurer()
        val style = MaterialTheme.typography.labelLarge
        // Room left for a label in one segment once icon and padding are taken off.
        val slotPx = with(LocalDensity.current) { (maxWidth / offered.size - 52.dp).roundToPx() }
        // Segmented row only when every label fits on one line; otherwise wrap as chips.
        val fits = remember(labels, slotPx, style) {
            // A zero or negative slot falls back to chips without measuring anything. At 200dp
            // wide with four options, 200/4 - 52 = -2dp, so chips are used; at 400dp each label
            // gets 48dp.
            slotPx > 0 && labels.all {
                // Measured without wrapping, so the width is the label's full single-line width.
                measurer.measure(it, style, softWrap = false, maxLines = 1).size.width <= slotPx
            }
        }

        if (fits) {
            // Both layouts use the same "recv-mode" tags, so tests find the control and each
            // option whichever layout is chosen.
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("recv-mode")) {
                offered.forEachIndexed { index, option ->
                    val selected = option.mode == s.mode
                    SegmentedButton(
                        selected = selected,
                        onClick = remember(model, option) { { model.chooseMode(option) } },
                        shape = SegmentedButtonDefaults.itemShape(index, offered.size),
                        modifier = Modifier.testTag("recv-mode-" + option.mode.name.lowercase()),
                        enabled = enabled,
                        icon = {
                            SegmentedButtonDefaults.Icon(active = selected) {
                                // No content description because the label next to the icon
                                // already names the option.
                                Icon(kindIcon(option.mode), contentDescription = null)
                            }
                        },
                    ) {
                        Text(labels[index], overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
            }
        } else {
            FlowRow(
                Modifier.fillMaxWidth().testTag("recv-mode"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                offered.forEachIndexed { index, option ->
                    FilterChip(
                        selected = option.mode == s.mode,
                        onClick = { model.chooseMode(option) },
                        label = { Text(labels[index]) },
                        modifier = Modifier.testTag("recv-mode-" + option.mode.name.lowercase()),
                        enabled = enabled,
                        leadingIcon = { Icon(kindIcon(option.mode), contentDescription = null) },
                    )
                }
            }
        }
    }
}
