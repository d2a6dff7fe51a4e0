/*
 * Adds one lazy-list item per settings tab, each a full-width clickable card that calls onOpen
 * with its tab and draws SettingsTabContent inside. A card's list position sets both its corner
 * shape and its fade-in delay. Each card has one remembered interaction source, so the press-scale
 * effect reacts to the same presses the surface handles.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.SettingsTabName
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.pressScale

import kotlin.ranges.coerceAtMost

/**
 * One tab card per [SettingsTabName]: a [Surface] with large outer corners on the first and
 * last tab and small corners between them, fading in with a staggered delay.
 */
internal fun LazyListScope.settingsTabItems(
    items: List<SettingsTabName>,
    last: Int,
    onOpen: (SettingsTabName) -> Unit,
    brand: Brand,
) {
    // The index is compared with last rather than with items.lastIndex, so the caller decides
    // which card gets the rounded bottom.
    itemsIndexed(items) { index, name ->
        val origin = 20.dp
        val corner = 4.dp
        // With last = 2, card 0 has 20dp top and 4dp bottom corners, card 1 has 4dp on all
        // corners, and card 2 has 4dp top and 20dp bottom. A lone card with last = 0 has 20dp on
        // every corner.
        val shape = RoundedCornerShape(
            topStart = if (index == 0) origin else corner,
            topEnd = if (index == 0) origin else corner,
            bottomStart = if (index == last) origin else corner,
            bottomEnd = if (index == last) origin else corner,
        )
        // Shared by the press-scale effect and the surface's click handling.
        val source = remember { MutableInteractionSource() }
        // The delay is capped at index 10: index 3 waits 90ms, and index 15 waits 300ms.
        Surface(
            onClick = { onOpen(name) },
            modifier = Modifier.fillMaxWidth()
                .pressScale(source)
                .testTag("SettingsTab_${name.id}")
                .animateItem(
                    fadeInSpec = tween(
                        durationMillis = 220,
                        delayMillis = index.coerceAtMost(10) * 30,
                        easing = Motion.EaseOut,
                    ),
                ),
            shape = shape,
            color = MaterialTheme.colorScheme.surfaceContainerLow,
            interactionSource = source,
        ) { SettingsTabContent(name = name, brand = brand) }
    }
}
