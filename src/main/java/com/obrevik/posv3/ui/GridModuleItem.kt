package com.obrevik.posv3.ui

import android.content.Context
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.obrevik.pos.core.MenuModule

// One module tile. Tiles with a module open it directly; tiles without one resolve
// through the portal link, and with no link they are not tappable.
internal class GridModuleItem(
    private val items: List<Pair<AppModule?, MenuModule>>,
    private val link: String,
    private val onOpen: (AppModule) -> Unit,
    private val context: Context,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    /**
     * Renders the tile at index i; an index outside items throws.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        val (mod, member) = items[i]
        // The same source feeds pressScale and the Card, so the tile scales while the card is
        // pressed.
        val source = remember { MutableInteractionSource() }
        val moduleId = member.moduleId
        // Without a module the tile resolves through the portal link.
        val portalHref = if (mod == null && link.isNotEmpty()) "${link.trimEnd('/')}/$moduleId" else null
        // With neither a module nor a portal link the card is disabled.
        val tappable = mod != null || portalHref != null
        // The disabled color matches the enabled one, so untappable tiles look the same as the
        // rest.
        val cardColors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        )
        val cellModifier = with(scope) {
            Modifier
                .fillMaxWidth()
                .pressScale(source)
                .testTag("Office_$moduleId")
                .animateItem(
                    fadeInSpec = tween(
                        durationMillis = 220,
                        delayMillis = i.coerceAtMost(10) * 30,
                        easing = Motion.easeOut,
                    ),
                )
        }
        // The handler is rebuilt only when one of these keys changes.
        val onClickCell = remember(mod, onOpen, moduleId, portalHref, context) {
            moduleClickHandler(mod, onOpen, moduleId, portalHref, context)
        }
        Card(
            onClick = onClickCell,
            modifier = cellModifier,
            enabled = tappable,
            colors = cardColors,
            interactionSource = source,
        ) {
            moduleCardContent(mod, moduleId, member, portalHref)
        }
    }
}
