/*
 * Builds the Compose screen shown after a receiving is saved or reprinted. SlipView draws nothing
 * unless the model's view is a Slip. It then places Summary and the printed paper side by side on
 * wide screens, or stacks them on narrow ones. Summary shows the success bar, which pulses once
 * after a fresh save, any slip warning, next-step text and a back button. PaperOf draws a printer
 * tray and hands the model's paper to Sheet, which builds the receipt from Line, PaperRow and
 * AmountsRow and ends with a Canvas barcode.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrevik.pos.core.DiscountKind
import com.obrevik.pos.core.ReceivingPaper
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.pulse

/**
 * Receipt text and barcode bars use pure black on a fixed white Surface instead of theme colours,
 * so the paper looks the same whatever the theme is.
 */
private val Ink = Color.Black
private val PrinterBody = Color(0xFF334155)
private val PrinterLight = Color(0xFF22C55E)
private val PrinterSlot = Color(0xFF0F172A)

/**
 * The slip screen: a success bar, what to do next, and the receipt on a printer's paper tray.
 * Shown both right after save and when reprinting: it is purely "the slip of this receiving".
 */
@Composable
fun SlipView(model: ReceivingModel) {
    // The `as?` cast makes this draw nothing while the model's view is anything other than a Slip.
    val v = model.view as? RecvView.Slip ?: return
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Example: at 1024 dp the summary and paper sit in one row, while at 800 dp they stack.
        val wide = maxWidth >= 960.dp
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (wide) 24.dp else 16.dp, vertical = 16.dp)
        ) {
            if (wide) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // With weight and fill = false the summary can shrink but never stretches past
                    // 560 dp. At 1000 dp, minus 48 dp of padding, the 32 dp gap and the 420 dp
                    // paper, the summary gets 500 dp.
                    Summary(model, v, Modifier.weight(1f, fill = false).widthIn(max = 560.dp).fillMaxWidth())
                    PaperOf(model, Modifier.width(420.dp))
                }
            } else {
                Summary(model, v, Modifier.fillMaxWidth())
                Spacer(Modifier.height(24.dp))
                // The paper is capped at 420 dp and centred; on a 360 dp phone it fills 328 dp
                // after the 16 dp side padding.
                PaperOf(model, Modifier.widthIn(max = 420.dp).fillMaxWidth().align(Alignment.CenterHorizontally))
            }
        }
    }
}

@Composable
private fun Summary(model: ReceivingModel, v: RecvView.Slip, modifier: Modifier) {
    val m = MaterialTheme.colorScheme
    val receivingId = "RECV ${v.receivingId}"
    val scale = remember { Animatable(1f) }
    // Keyed on the receiving id, so the pulse plays once per receiving shown and only after a
    // fresh save, never on a reprint; recomposing with the same id does not replay it.
    LaunchedEffect(v.receivingId) { if (v.finished) scale.pulse() }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        RecvBar(
            BarKind.Success,
            Words.t(
                if (v.finished) "recv_saved_title" else "recv_reprint_title",
                receivingId,
            ),
            if (v.finished) Words.t("recv_saved") else null,
            Modifier
                .graphicsLayer {
                    // Scaling in graphicsLayer changes only drawing, not layout, so the pulse does
                    // not shift the rows below.
                    scaleX = scale.value
                    scaleY = scale.value
                }
                .testTag("recv-saved"),
        )
        // The property is copied to a local so the null check can smart-cast it.
        val slipProblem = model.slipProblem
        // A reported slip problem takes precedence; the not-found bar shows only when there is no
        // problem, the slip was read and the paper is still null.
        if (slipProblem != null) {
            RecvBar(BarKind.Warning, slipProblem.title, slipProblem.fix)
        } else if (model.slipRead && model.paper == null) {
            // The slip was read but no paper came back — say so, rather than show a blank page.
            RecvBar(
                BarKind.Warning,
                Words.line("rpos_receivings_not_found"),
                null,
                modifier = Modifier.testTag("recv-slip-not-found"),
            )
        }
        Text(
            text = Words.t(if (v.finished) "recv_next" else "recv_reprint_next"),
            color = m.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        Button(
            onClick = model::backToReceiving,
            modifier = Modifier.height(48.dp).testTag("recv-back"),
        ){ Label("common_back") }
        // When the paper is null, `?.printNow == true` is false, so the plain print-later wording
        // is shown.
        Text(
            text = Words.t(
                if (model.paper?.printNow == true) "recv_print_after_sale_later" else "recv_print_later",
            ),
            color = m.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun PaperOf(model: ReceivingModel, modifier: Modifier) {
    // Without paper neither the tray nor the sheet is drawn, leaving only the summary.
    val p = model.paper ?: return
    Column(modifier) {
        // The dark tray the paper runs out of, with its light and slot.
        Box(
            Modifier
                .fillMaxWidth()
                .height(20.dp)
                .background(
                    PrinterBody,
                    RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
                ),
        ) {
            Box(
                Modifier
                    .padding(start = 16.dp)
                    .size(7.dp)
                    .background(PrinterLight, CircleShape)
                    .align(Alignment.CenterStart),
            )
            Box(
                Modifier
                    .padding(horizontal = 48.dp)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(PrinterSlot, RoundedCornerShape(2.dp))
                    .align(Alignment.Center),
            )
        }
        // The paper is inset 10 dp on each side so it looks narrower than the tray, and only its
        // bottom corners are rounded so its top meets the tray flush.
        Surface(
            modifier = Modifier.padding(horizontal = 10.dp).fillMaxWidth(),
            shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 8.dp),
            color = Color.White,
            contentColor = Ink,
            shadowElevation = 3.dp,
        ) {
            Box(
                Modifier
                    .padding(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 22.dp)
                    .testTag("recv-slip")
                    .semantics { contentDescription = "${Words.line("receivings_receipt")} ${p.number}" },
            ) { Sheet(p) }
        }
    }
}

/** One full-width receipt line. */
@Composable
private fun Line(
    text: String,
    bold: Boolean = false,
    align: TextAlign = TextAlign.Start,
    size: TextUnit = 13.sp,
    modifier: Modifier = Modifier,
) {
    // The line height follows the font size: 13 sp text gets 16.9 sp lines.
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        color = Ink,
        fontSize = size,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        textAlign = align,
        lineHeight = size * 1.3f,
    )
}

/**
 * One receipt row: every cell with a positive weight is WEIGHTED by it; a cell with no weight keeps its own
 * width, right-aligned. [tag] lands on the last cell when that one is unweighted.
 */
@Composable
private fun PaperRow(
    vararg cells: Pair<String, Float>,
    bold: Boolean = false,
    end: Boolean = false,
    tag: String? = null,
) {
    // Example: the total row ("Total" to 85f, "12.00" to 0f) measures the amount at its natural
    // width, and the label takes the rest. With a single weighted cell, any positive weight gives
    // the same layout.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        cells.forEachIndexed { i, (text, weight) ->
            if (weight > 0f) {
                // The end flag affects only weighted cells; unweighted cells always align to the
                // end.
                Text(
                    text = text,
                    modifier = Modifier.weight(weight),
                    color = Ink,
                    fontSize = 13.sp,
                    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                    textAlign = if (end) TextAlign.End else TextAlign.Start,
                )
            } else {
                // Unweighted cells keep their own width; the weighted ones take what is left.
                Text(
                    text = text,
                    modifier = if (i == cells.lastIndex && tag != null) Modifier.testTag(tag) else Modifier,
                    color = Ink,
                    fontSize = 13.sp,
                    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/** An item's amount block, indented under its name. */
@Composable
private fun AmountsRow(price: String, qty: String, total: String, bold: Boolean = false) {
    // The total keeps its natural width, and price and quantity share what is left at 1 : 1.3.
    // Example: 230 dp left after the total and both 8 dp gaps gives price 100 dp and quantity 130
    // dp.
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(
        Modifier.fillMaxWidth().padding(start = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(price, Modifier.weight(1f), color = Ink, fontSize = 13.sp, fontWeight = weight)
        Text(qty, Modifier.weight(1.3f), color = Ink, fontSize = 13.sp, fontWeight = weight)
        Text(
            total, color = Ink, fontSize = 13.sp, fontWeight = weight,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * The receipt body: header, receiving details, item lines, totals, payment, return policy and barcode.
 */
@Composable
private fun Sheet(p: ReceivingPaper) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The company name needs showCompany; address and phone are skipped when empty.
        if (p.showCompany) Line(p.company, bold = true, align = TextAlign.Center, size = 15.sp)
        if (p.address.isNotEmpty()) Line(p.address, align = TextAlign.Center)
        if (p.phone.isNotEmpty()) Line(p.phone, align = TextAlign.Center)
        Line(Words.line("receivings_receipt"), bold = true, align = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
        Line(p.time, align = TextAlign.Center)

        Column(Modifier.padding(top = 10.dp, bottom = 6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The supplier line is left out when there is no supplier.
            p.supplier?.let { Line("${Words.line("suppliers_supplier")}: $it") }
            Line("${Words.line("receivings_id")}: ${p.number}", bold = true, modifier = Modifier.testTag("recv-slip-number"))
            if (p.reference.isNotEmpty()) Line("${Words.line("receivings_reference")}: ${p.reference}")
            Line("${Words.line("employees_employee")}: ${p.employee}")
        }

        Column(Modifier.padding(top = 4.dp, bottom = 2.dp)) {
            Line(Words.line("items_item"), bold = true)
            // The header reuses AmountsRow with the same weights, so its column labels line up
            // with each item's price, quantity and total.
            AmountsRow(Words.line("common_price"), Words.line("sales_quantity"), Words.line("sales_total"), bold = true)
            Spacer(Modifier.height(2.dp))
            HorizontalDivider(thickness = 1.dp, color = Ink)
        }

        p.lines.forEach { line ->
            // `12 [A] x BOX` — the location only shows when locations are on.
            val qty = line.quantity + (if (p.showLocations) " [${line.location}]" else "") + " x " + line.pack
            // The name on its own line, then the indented amounts block.
            Line(line.name, modifier = Modifier.padding(top = 4.dp))
            // The srp value fills the price column of the item's amounts block.
            AmountsRow(line.srp, qty, line.total)
            if (line.serialNumber.isNotEmpty()) Line(line.serialNumber)
            // A FIXED discount is labelled with sales_discount; any other kind gets
            // sales_discount_included.
            line.discountText?.let {
                Line("$it ${Words.line(if (line.discountKind == DiscountKind.FIXED) "sales_discount" else "sales_discount_included")}")
            }
        }

        // This 2 dp rule, heavier than the 1 dp header rule, separates the item lines from the
        // totals.
        HorizontalDivider(modifier = Modifier.padding(top = 6.dp, bottom = 4.dp), thickness = 2.dp, color = Ink)
        PaperRow(
            Words.line("sales_total") to 85f, p.total to 0f,
            bold = true,
            end = true,
            tag = "recv-slip-total",
        )

        if (p.showPayment) {
            PaperRow(Words.line("sales_payment") to 85f, p.paymentType to 0f, end = true)
            // The tendered and change rows appear only when change is non-null; a null
            // amountTendered then prints as an empty cell through orEmpty.
            p.change?.let { change ->
                PaperRow(Words.line("sales_amount_tendered") to 85f, p.amountTendered.orEmpty() to 0f, end = true)
                PaperRow(Words.line("sales_change_due") to 85f, change to 0f, end = true)
            }
        }

        if (p.returnPolicy.isNotEmpty()) Line(p.returnPolicy, align = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
        // The barcode is centred under the return policy, with the receiving number printed
        // beneath it.
        Barcode(p, Modifier.align(Alignment.CenterHorizontally).padding(top = 10.dp))
        Line(p.number, align = TextAlign.Center)
    }
}

/** The receipt's barcode, drawn from its bar runs at 2 dp per module, shrunk to fit the paper width. */
@Composable
private fun Barcode(p: ReceivingPaper, modifier: Modifier) {
    // Nothing is drawn for a non-positive module count or an empty bar list, which also keeps the
    // later division by barcodeModules away from zero.
    if (p.barcodeModules <= 0L || p.barcodeBars.isEmpty()) return
    BoxWithConstraints(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Example: 150 modules is 300 dp at full size; in a 250 dp space the scale is about 0.83.
        // The width becomes 250 dp and the height shrinks by the same factor. Narrow codes are
        // never enlarged because of the min with 1.
        val scale = minOf(1f, maxWidth.value / (p.barcodeModules * 2).toFloat())
        val widthDp = (p.barcodeModules * 2).toFloat() * scale
        val bars = p.barcodeBars
        Canvas(
            Modifier
                .size(width = widthDp.dp, height = (p.barcodeHeight * scale).dp)
                .background(Color.White)
                .testTag("recv-slip-barcode")
                .semantics { contentDescription = p.number },
        ) {
            // Inside the Canvas, size is in pixels, so u is one module's width in pixels. Example:
            // 250 dp at density 2 is 500 px, and 500 / 150 gives about 3.33 px per module.
            val u = size.width / p.barcodeModules
            var i = 0
            // Bars come as (start, width) pairs in modules.
            while (i + 1 < bars.size) {
                drawRect(
                    color = Ink,
                    topLeft = Offset(bars[i] * u, 0f),
                    size = Size(bars[i + 1] * u, size.height),
                )
                i += 2
            }
        }
    }
}
