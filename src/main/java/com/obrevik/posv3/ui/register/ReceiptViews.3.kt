/*
 * Draws the register's receipt pane in Compose and builds the text read out for it. ReceiptShown
 * says what the pane holds, and only its Paper case exposes a stored Receipt. PaperView reads that
 * receipt and builds a spoken description from said(). It then draws a header bar over a white
 * sheet, and inside the sheet it picks either ReceiptPaperView for a stored receipt with no
 * document or ReceiptBody for the rebuilt ReceiptModel. ReceiptPaperView lays out the payout slip
 * in monospace text. The check code shows bare only when verifyReal is set.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.Receipt
import com.obrevik.posv3.LocalServerEpoch
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.lightBrand

/**
 * Fixed black and white, not taken from the theme, used for the sheet surface and every text on
 * the slip.
 */
private val Ink = Color.Black
private val Paper = Color.White

// What the receipt pane currently shows; only a stored receipt carries paper.
sealed interface ReceiptShown {
    /**
     * Default for None, Config and Sample, so for them PaperView sees no paper and always draws
     * ReceiptBody.
     */
    val paper: Receipt? get() = null

    object None : ReceiptShown
    object Config : ReceiptShown
    object Sample : ReceiptShown
    data class Paper(val receipt: Receipt) : ReceiptShown {
        override val paper: Receipt get() = receipt
    }
}

/**
 * JSON number 0, passed to Words.money for the amount line in both said() and the slip.
 */
val ZERO = kotlinx.serialization.json.JsonPrimitive(0)

// `${heading}\n${bodyLines.join('\n')}\n\n` per section.
fun ReceiptModel.body(): String =
    sections.joinToString("") { s -> "${s.heading}\n${s.lines.joinToString("\n")}\n\n" }

val ReceiptModel.expected: String get() = total.facts.toString()

// Lines read out for a receipt's content description.
fun said(receipt: Receipt): List<String> = buildList {
    add(Words.t("receipt_name"))
    add(receipt.line)
    // Splits the shop text on line breaks, so a multi-line shop yields one entry per line.
    receipt.shop.lines().forEach { add(it) }
    add(Words.money(ZERO))
    add(Words.t("vat_out"))
    add(Words.money(receipt.vat))
    if (!receipt.cashName.isNullOrBlank()) add(receipt.cashName!!)
    if (!receipt.name.isNullOrBlank()) add(receipt.name!!)
    // The check code, flagged as test mode when not verified.
    if (receipt.token.isNotEmpty()) {
        // Nothing is added for an empty token. An unverified token reads as the test-mode label,
        // ". ", then the token.
        add(if (receipt.verifyReal) receipt.token else Words.t("receipt_test_mode") + ". " + receipt.token)
    }
}

// The receipt sheet: a tear-off header bar above the paper, which holds the stored receipt
// when it has no document body, else the rebuilt receipt model.
@Composable
private fun PaperView(shown: ReceiptShown, receipt: ReceiptModel, modifier: Modifier) {
    val paper = shown.paper
    // Keyed on paper, so the text is rebuilt only when a different receipt is shown. Lines
    // ["Receipt", "", "Shop"] become "Receipt. Shop", and with no paper the result is null.
    val spoken = remember(paper) {
        paper?.let { said(it).filter { line -> line.isNotBlank() }.joinToString(". ") }
    }
    Column(
        modifier = modifier.semantics {
            // With no paper the description is just the receipt name; otherwise it becomes "name:
            // " followed by the spoken text.
            contentDescription = Words.t("receipt_name") + (spoken?.let { ": $it" } ?: "")
        },
    ) {
        // Header bar 20dp tall, rounded only on top, holding a small dot at the left and a thin
        // bar centred with 48dp margins.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp)
                .height(20.dp)
                .background(
                    lightBrand.soft,
                    RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
                ),
        ) {
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .size(7.dp)
                    .background(lightBrand.success, CircleShape),
            )
            Box(
                Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 48.dp)
                    .height(4.dp)
                    .background(lightBrand.ink, RoundedCornerShape(2.dp)),
            )
        }
        // Inset 10dp each side, so the header bar stays wider than the sheet, and rounded only at
        // the bottom so its top meets the bar.
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
            shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 8.dp),
            color = Paper,
            contentColor = Ink,
            shadowElevation = 2.dp,
        ) {
            Box(Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 24.dp)) {
                // The stored slip is used only when it has no document body; otherwise the model
                // is drawn, even when paper exists.
                if (paper != null && paper.document == null) {
                    ReceiptPaperView(paper)
                } else {
                    ReceiptBody(receipt)
                }
            }
        }
    }
}

// Cash payout slip: shop, time, who was paid, total and check code.
@Composable
fun ReceiptPaperView(receipt: Receipt, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                Words.t("receipt_names", Words.who(receipt)).let { contentDescription = it }
            }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("▦▦▦▦▦▦▦▦", color = Ink, style = MaterialTheme.typography.labelMedium,
            fontFamily = FontFamily.Monospace)
        Spacer(Modifier.size(8.dp))
        Text(receipt.shop, color = Ink, style = MaterialTheme.typography.titleLarge,
            fontFamily = FontFamily.Monospace)
        DashedRule()
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(Words.t("cash_paid_out"), color = Ink, style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace)
            Text(`when`(LocalServerEpoch.current).time, color = Ink,
                style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
        }
        DashedRule()
        // Falls back to who only when cashName is null; an empty or blank name is shown as it is.
        Text(receipt.cashName ?: Words.who(receipt), color = Ink, style = MaterialTheme.typography.bodySmall,
            fontFamily = FontFamily.Monospace)
        DashedRule()
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(Words.t("you_paid"), color = Ink, style = MaterialTheme.typography.titleMedium,
                fontFamily = FontFamily.Monospace)
            Text(Words.money(ZERO), color = Ink, style = MaterialTheme.typography.titleMedium,
                fontFamily = FontFamily.Monospace)
        }
        DashedRule()
        // On screen the label and token are split by three spaces rather than ". ". An unverified
        // slip shows the label even when the token is empty.
        Text(if (receipt.verifyReal) receipt.token
            else "${Words.t("receipt_test_mode")}   ${receipt.token}",
            color = Ink, style = MaterialTheme.typography.labelSmall,
            fontFamily = FontFamily.Monospace)
    }
}
