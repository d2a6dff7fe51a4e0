package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.lightBrand

/**
 * Renders the receipt screen for a shown sale: the summary with its print action
 * next to (tablet) or above (phone) the paper view of the receipt.
 */
@Composable
fun ReceiptScreen(
    model: RegisterModel,
    shown: ReceiptShown,
    tablet: Boolean,
) {
    val info = model.info

    // Receipt view model, memoized against the shown receipt.
    val receiptModel = remember(shown) { ReceiptModel.from(shown.document, info, shown.customerName, shown.cashier, shown.buyer, shown.now, shown.paper?.notOfficial == true) }
    // Read during composition so the print callback can capture it; it is also a key of that
    // callback.
    val ctx = LocalContext.current

    // Summary with its print callback, placed differently by the two layouts below.
    val summary: @Composable (Modifier) -> Unit = { modifier ->
        val onPrint = remember(ctx, shown, receiptModel, info) {
            { ReceiptPrint.print(ctx, shown.paper, receiptModel, info) }
        }
        Summary(model, shown, receiptModel, modifier, onPrint)
    }

    if (tablet) {
        // The whole row scrolls as one, so the summary and the paper move together.
        Row(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, top = 16.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight gives the summary whatever width is left after the fixed 440dp paper and the
            // 32dp gap.
            summary(Modifier.weight(1f))
            PaperView(shown, receiptModel, Modifier.width(440.dp))
        }
    } else {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            summary(Modifier.fillMaxWidth())
            // Fills the phone width but is capped at the tablet's 440dp, and is centered even
            // though the column aligns its children to the start.
            PaperView(shown, receiptModel, Modifier.fillMaxWidth().widthIn(max = 440.dp).align(Alignment.CenterHorizontally))
        }
    }
}

/**
 * Fixed colors that do not follow the theme; the void color always comes from the light palette.
 */
private val Ink = Color(0xFF000000)
private val Paper = Color(0xFFFFFFFF)
private val VoidInk = lightBrand.danger
