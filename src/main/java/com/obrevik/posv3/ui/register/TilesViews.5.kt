package com.obrevik.posv3.ui.register

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.Tile
import com.obrevik.pos.core.TileKind
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pressScale
import com.obrevik.posv3.ui.common.ModuleWords

@Composable
fun TileCard(tile: Tile, held: String?, tablet: Boolean, onTap: () -> Unit, modifier: Modifier = Modifier) {
    val b = LocalBrand.current
    val cs = MaterialTheme.colorScheme
    val isKit = tile.kind == TileKind.KIT
    // A null stock or parts count becomes empty text rather than a placeholder.
    val stocktxt = tile.stock?.let(::said).orEmpty()
    val partstxt = tile.parts?.let(::said).orEmpty()
    val meta = if (isKit) partstxt else stocktxt
    // TalkBack: name with kit parts, or with price and stock; the held quantity
    // is announced as the state description.
    val add = ModuleWords.l("rpos_sales_tiles_add", tile.name)
    // For non-kits the stock segment is dropped when empty, so no trailing separator is announced.
    val a11y = if (isKit) "$add, $partstxt"
               else "$add, ${tile.priceText}" + if (stocktxt.isNotEmpty()) ", $stocktxt" else ""
    // A null held quantity gives an empty state description.
    val state = held?.let { Words.t("tiles_held", it) }.orEmpty()
    val (surface, primary) = TileColors.of(tile.hue.toInt(), b.dark, cs.surfaceContainerLow)
    // One interaction source is shared by pressScale and the Card, so the scale follows the card's
    // own press state; remember keeps it across recompositions.
    val source = remember { MutableInteractionSource() }
    Card(
        onClick = onTap,
        modifier = modifier
            .fillMaxWidth()
            .pressScale(source)
            .testTag(tagOf("Tile_", tile.value))
            .semantics { contentDescription = a11y; stateDescription = state },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow, contentColor = cs.onSurface),
        interactionSource = source,
    ) {
        // The medium shape repeats here so the tint's corners match the card's.
        Surface(color = surface, contentColor = primary, shape = MaterialTheme.shapes.medium) {
            Column(
                Modifier
                    .defaultMinSize(minHeight = if (tablet) 160.dp else 126.dp)
                    .padding(13.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // The negative offset pulls the badge 10dp into the 13dp padding, leaving it 3dp
                // from the tile's top-left corner.
                Box(Modifier.fillMaxWidth().wrapContentHeight().offset(x = (-10).dp, y = (-10).dp)) {
                    // The badge swaps the tile's colours, so it reads as the inverse of the
                    // surface behind it.
                    Surface(
                        color = primary,
                        contentColor = surface,
                        shape = MaterialTheme.shapes.small,
                        modifier = Modifier.size(if (tablet) 30.dp else 26.dp),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // No content description, since the card's semantics already announce
                            // the tile.
                            Icon(
                                imageVector = if (isKit) Icons.Filled.Widgets else Icons.Filled.Inventory2,
                                contentDescription = null,
                                modifier = Modifier.size(if (tablet) 17.dp else 15.dp),
                            )
                        }
                    }
                }
                tileCardContent(held, tile, tablet, primary, b, meta, cs, isKit, surface, this)
            }
        }
    }
}
