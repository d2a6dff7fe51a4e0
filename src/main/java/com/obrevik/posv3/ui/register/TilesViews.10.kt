package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Ticket-lines list: the cart's lines with the newest on top, or an
 * empty-state placeholder when the cart has no lines.
 *
 * @param model Register model whose view supplies the lines.
 * @param enabled Whether the per-line actions are enabled.
 * @param modifier Layout modifier for the panel.
 */
@Composable
internal fun TicketLines(
    model: RegisterModel,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Newest line on top; reverse for display.
    val orderedLines = model.view?.lines?.reversed().orEmpty()
    val cs = MaterialTheme.colorScheme

    // Scroll back to the top whenever a newer line appears; the newest
    // line always lives at index 0 after the reversed() above.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val newestLine = orderedLines.maxOfOrNull { it.line }
    androidx.compose.runtime.LaunchedEffect(newestLine) {
        // The key turns null when the cart empties; the guard keeps that restart from scrolling a
        // list that is not composed.
        if (newestLine != null) listState.animateScrollToItem(0)
    }

    Column(
        modifier = modifier.testTag("TilesTicket"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (orderedLines.isEmpty()) {
            // Empty state: cart icon in a soft-tinted tile, a `cart_empty`
            // headline and a tiles-ticket-specific hint.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .testTag("CartEmpty"),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Surface(
                    modifier = Modifier.size(56.dp),
                    shape = MaterialTheme.shapes.large,
                    color = cs.secondaryContainer,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // No description; the headline below carries the meaning.
                        Icon(
                            imageVector = Icons.Outlined.ShoppingCart,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = cs.onSecondaryContainer,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    text = Words.t("cart_empty"),
                    style = MaterialTheme.typography.titleSmall,
                    color = cs.onSurface,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = Words.t("tiles_ticket_empty"),
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            // Leaves the Column early so the header and list are never composed for an empty cart.
            return@Column
        }
        Text(
            text = ModuleWords.l("rpos_sales_tiles_ticket"),
            style = MaterialTheme.typography.labelLarge,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        // weight(1f) gives the list the height left under the header, so it scrolls inside the
        // panel.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .testTag("TicketLines"),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique, since LazyColumn throws on duplicate keys, so `line` must not
            // repeat within one cart. Stable keys keep each row's state with its line as new lines
            // are inserted at index 0.
            items(orderedLines.size, key = { orderedLines[it].line }) { idx ->
                TicketLineItem(orderedLines, model, enabled, idx)
            }
        }
    }
}
