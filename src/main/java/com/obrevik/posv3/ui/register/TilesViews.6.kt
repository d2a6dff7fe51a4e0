/*
 * Draws one register tile as a card that responds to tap and long press, with a coloured swatch
 * showing the tile's letter or an inventory icon, then its name, price and subtitle, and a held
 * badge over the corner. A "large" style is chosen from the compact, search and margin flags, and
 * it sets the corner shape, swatch height, icon size and letter size together. Out-of-stock tiles
 * are dimmed, recoloured and made unclickable. The colour and subtitle helpers are called once at
 * the start of each composition, and their results are used further down.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Tile
import com.obrevik.posv3.ui.Brand

/**
 * The card fills whatever cell the grid gives it, so the grid decides the card's size. The card's
 * own flags only choose spacing, shape and type scale.
 */
@Composable
private fun TileCard(
    tile: Tile,
    h: Float,
    cols: Int,
    colorIndex: Int?,
    showInventoryIcon: Boolean,
    showMargin: Boolean,
    compact: Boolean,
    searchActive: Boolean,
    qty: Int,
    heldLabel: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val scheme = MaterialTheme.posColors
    val brand = MaterialTheme.posBrand
    // A tile is large only when all three conditions hold. For example, compact=false,
    // searchActive=false and showMargin=true give a large tile, but turning on search makes the
    // same tile regular.
    val large = !compact && !searchActive && showMargin
    val shape = if (large) MaterialTheme.shapes.extraLarge else MaterialTheme.shapes.large
    // The letter or icon tint depends on colorIndex and on the size chosen above, so it must be
    // worked out after large.
    val contentColor = tileLetterColor(tile, colorIndex, large)
    val subtitle = tileSubtitle(tile)
    val backgroundColor = tileTileBackgroundColor(scheme, large)
    // Outer padding is 4dp when margins are shown or a search is active, and 0dp otherwise, so the
    // cards touch each other. Because clickability is tied to !tile.outOfStock, an out-of-stock
    // tile ignores both tap and long press.
    Card(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(if (showMargin || searchActive) 4.dp else 0.dp)
                .testTag(tagOf("Tile_", tile.value))
                .combinedClickable(
                    enabled = !tile.outOfStock,
                    onClick = onClick,
                    onLongClick = onLongClick,
                ),
        shape = shape,
        colors =
            CardDefaults.cardColors(
                containerColor = scheme.surface,
                contentColor = scheme.onSurface,
            ),
    ) {
        // This Box layers the held badge on top of the content column instead of placing it in the
        // column's flow.
        Box {
            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The swatch is 64dp tall for large tiles and 52dp otherwise. Since alpha comes
                // after background in the chain, the 0.55 fade for out-of-stock tiles dims only
                // the letter or icon, not the swatch fill.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(if (large) 64.dp else 52.dp)
                            .clip(MaterialTheme.shapes.small)
                            .background(backgroundColor)
                            .alpha(if (tile.outOfStock) 0.55f else 1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // When showInventoryIcon is set, the icon takes the letter's place and uses
                    // the same tint.
                    if (showInventoryIcon) {
                        Icon(
                            imageVector = Icons.Outlined.Inventory2,
                            contentDescription = null,
                            tint = contentColor,
                            modifier = Modifier.size(if (large) 30.dp else 26.dp),
                        )
                    } else {
                        Text(
                            tile.letter,
                            style = if (large) MaterialTheme.typography.headlineMedium
                            else MaterialTheme.typography.headlineSmall,
                            color = contentColor,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The name always takes two lines, because minLines equals maxLines. This keeps
                // the price and subtitle at the same height on every card.
                Text(
                    tile.name,
                    style = MaterialTheme.typography.titleSmall,
                    color = if (tile.outOfStock) brand.soft else brand.ink,
                    maxLines = 2,
                    minLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // An empty price becomes a single space, so the line still takes up its height and
                // the cards stay aligned.
                Text(
                    tile.priceText.ifEmpty { " " },
                    style = MaterialTheme.typography.bodyMedium,
                    color = brand.ink,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle is held in place the same way as the price, and it turns the error
                // colour when the tile is out of stock.
                Text(
                    subtitle.ifEmpty { " " },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (tile.outOfStock) scheme.error else scheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Held badge sits over the card's top-end corner.
            HeldBadge(
                heldLabel,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 2.dp, end = 2.dp)
                    .testTag(tagOf("TileHeld_", tile.value)),
            )
        }
    }
}
