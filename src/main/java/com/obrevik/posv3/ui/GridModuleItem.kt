package com.obrevik.posv3.ui

import android.content.Context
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
import com.obrevik.posv3.ui.common.browse

// One module tile. Tiles with a module open it directly; tiles without one resolve
// through the portal link, and with no link they are not tappable.
@Composable
internal fun OfficeTile(
    scope: LazyGridItemScope,
    mod: AppModule?,
    member: MenuModule,
    link: String,
    context: Context,
    modifier: Modifier,
    onOpen: () -> Unit,
) {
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
    // The caller's modifier carries the staggered entrance fade.
    val cellModifier = with(scope) {
        modifier
            .fillMaxWidth()
            .pressScale(source)
            .testTag("Office_$moduleId")
    }
    // The handler is rebuilt only when one of these keys changes.
    val onClickCell = remember(mod, onOpen, moduleId, portalHref, context) {
        moduleClickHandler(mod, onOpen, portalHref, context)
    }
    Card(
        onClick = onClickCell,
        modifier = cellModifier,
        enabled = tappable,
        colors = cardColors,
        interactionSource = source,
    ) {
        OfficeCardContent(mod, moduleId, member, portalHref)
    }
}

// A module opens in place; a module-less tile opens its portal page in the browser.
private fun moduleClickHandler(mod: AppModule?, onOpen: () -> Unit, portalHref: String?, context: Context): () -> Unit = {
    if (mod != null) onOpen() else if (portalHref != null) browse(context, portalHref)
}
