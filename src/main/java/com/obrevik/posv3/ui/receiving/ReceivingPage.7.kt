package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FilledTonalButton

/** Source and destination pickers; the destination is only shown for requisitions. */
@Composable
private fun Places(
    model: ReceivingModel,
    screen: ReceivingScreen,
    enabled: Boolean,
    vertical: Boolean,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn when the screen hides locations, including the source picker.
    if (!screen.showLocations) return
    val showDestination = screen.mode == ReceivingMode.REQUISITION
    // Source and destination are both picked from this one list of (locationId, name) pairs.
    val options = screen.locations.map { it.locationId to it.name }
    // The stacked layout gives each picker the full width with open = true. The side-by-side
    // layout uses a fixed 240dp width with open = false.
    if (vertical) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Choice(
                Words.line("receivings_stock_source"), options, screen.source, model::changeSource,
                open = true, width = Modifier.fillMaxWidth(), enabled = enabled, tag = "recv-source",
            )
            if (showDestination) {
                Choice(
                    Words.line("receivings_stock_destination"), options, screen.destination, model::changeDestination,
                    open = true, width = Modifier.fillMaxWidth(), enabled = enabled, tag = "recv-destination",
                )
            }
        }
    } else {
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Choice(
                Words.line("receivings_stock_source"), options, screen.source, model::changeSource,
                open = false, width = Modifier.width(240.dp), enabled = enabled, tag = "recv-source",
            )
            if (showDestination) {
                Choice(
                    Words.line("receivings_stock_destination"), options, screen.destination, model::changeDestination,
                    open = false, width = Modifier.width(240.dp), enabled = enabled, tag = "recv-destination",
                )
            }
        }
    }
}

@Composable
private fun DraftsButton(model: ReceivingModel, screen: ReceivingScreen, enabled: Boolean) {
    val brand = LocalBrand.current
    FilledTonalButton(
        { model.openDrafts(null) }, Modifier.testTag("recv-drafts-button"), enabled,
        content = {
            Box {
                Icon(Icons.Filled.Storefront, null, Modifier.size(17.dp))
                if (screen.draftCount > 0) {
                    // The badge is drawn only for a positive count, so zero drafts shows the plain
                    // icon. The offset pushes it 6dp right and 6dp up past the icon's top-end
                    // corner.
                    Box(
                        Modifier.align(Alignment.TopEnd).offset(x = 6.dp, y = (-6).dp).size(16.dp)
                            .clip(CircleShape).background(brand.accent),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Counts above 9 collapse to "9+" so the label fits the 16dp badge: 12
                        // drafts shows "9+", while 9 shows "9".
                        Text(if (screen.draftCount > 9) "9+" else screen.draftCount.toString(), color = Color.White, fontSize = 9.sp)
                    }
                }
            }
        },
    )
}
