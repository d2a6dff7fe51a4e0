package com.obrevik.posv3.ui.cashups

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.DenominationLine
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.Appearing

// Collapsible section for counting cash by denomination; the header toggles it open and closed.
@Composable
fun DenominationCount(
    open: Boolean,
    onOpen: (Boolean) -> Unit,
    lines: List<DenominationLine>,
    countTotal: String,
    pieces: Map<Long, String>,
    onPieces: (Long, String) -> Unit,
    errors: List<String>,
    prefix: String,
    onDone: (() -> Unit)? = null,
) {
    val brand = localBrand.current
    // The chevron turns 180 degrees when open, so it points up, and turns back to 0 when closed.
    val rotation by animateFloatAsState(if (open) 180f else 0f, Motion.enter(150), label = "count-open")
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(Modifier.fillMaxWidth()) {
            // The whole header row is the toggle. Clickable comes before padding, so the padded
            // edges also respond to taps. The prefix in the test tag keeps several instances
            // apart. The state description reports open or closed, since the icon has no label.
            Row(
                Modifier.fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .clickable(role = Role.Button) { onOpen(!open) }
                    .padding(horizontal = 16.dp)
                    .testTag("${prefix}Count")
                    .semantics { stateDescription = if (open) "open" else "closed" },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title turns to the error colour whenever errors is non-empty, even while
                // collapsed, so a problem stays visible without opening the section.
                Text(
                    l("rpos_cashups_denominations"),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    color = if (errors.isEmpty()) brand.ink else MaterialTheme.colorScheme.error,
                )
                // Null description: the row's state description already gives the open state.
                Icon(
                    Icons.Filled.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.rotate(rotation),
                    tint = brand.soft,
                )
            }
            Appearing(open) {
                denominationCountDetails(brand, errors, lines, pieces, onPieces, countTotal, onDone, prefix)
            }
        }
    }
}
