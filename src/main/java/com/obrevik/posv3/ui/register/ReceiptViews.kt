/*
 * Draws the register's receipt screen in Compose: a summary column with the status message, change
 * amount and actions, beside or above a paper-styled preview of the receipt. ReceiptScreen builds
 * one ReceiptModel per shown receipt and passes it to the summary, the preview and every print
 * call, so screen and printout read from the same model. PaperView picks a renderer: ReceiptBody
 * lays out the model's fixed fields, while ReceiptPaperView walks a stored Receipt's pieces into
 * text lines, ruled tables, barcodes and void marks. Receipt sizes are dp values turned into sp
 * through px, and cell sizes are percentages of the receipt's base font size.
 */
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
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pulse
import com.obrevik.posv3.ui.common.FilledTonalButton
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import com.obrevik.pos.core.ReceiptAlign
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptTable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import com.obrevik.pos.core.ReceiptRule
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontFamily
import com.obrevik.pos.core.Receipt
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.TextUnit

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
    // Read once and shared by the model build and both print paths, so the preview and the
    // printout use the same store info.
    val info = model.info

    // Receipt view model, memoized against the shown receipt.
    val receiptModel = remember(shown) { ReceiptModel.from(shown.document, info, shown.customerName, shown.cashier, shown.buyer, shown.now, shown.paper?.notOfficial == true) }
    // Composition locals can only be read during composition, so the context is captured here for
    // the effect and the print lambda, which run later.
    val ctx = LocalContext.current
    // A fresh sale prints by itself when "print after sale" is ticked.
    LaunchedEffect(shown) { if (shown.fresh && model.rules.printAfterSale) ReceiptPrint.print(ctx, shown.paper, receiptModel, info) }

    // Summary with its print callback, placed differently by the two layouts below.
    val summary: @Composable (Modifier) -> Unit = { modifier ->
        val onPrint = remember(ctx, shown, receiptModel, info) {
            { ReceiptPrint.print(ctx, shown.paper, receiptModel, info) }
        }
        Summary(model, shown, receiptModel, modifier, onPrint)
    }

    // On tablets the summary takes whatever width is left after the fixed 440dp paper, and both
    // scroll together as one row; on phones they stack in one scrolling column.
    if (tablet) {
        Row(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, top = 16.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp),
            verticalAlignment = Alignment.Top,
        ) {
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
            // widthIn comes before fillMaxWidth, so the paper fills a narrow screen but stops at
            // 440dp on a wider one, centered in the column.
            PaperView(shown, receiptModel, Modifier.widthIn(max = 440.dp).fillMaxWidth().align(Alignment.CenterHorizontally))
        }
    }
}

/**
 * Ink and Paper are fixed black and white, not theme colors, so the preview reads as printed paper
 * in a dark theme as well.
 */
private val Ink = Color(0xFF000000)
private val Paper = Color(0xFFFFFFFF)
/**
 * Taken from the light palette rather than LocalBrand, so void marks keep the same color whatever
 * brand is current.
 */
private val VoidInk = lightBrand.danger

/**
 * Stacks the message bar, the change card, the next-step hint, the action buttons, an optional
 * discard button and a printing note, in that order.
 */
@Composable
private fun Summary(
    model: RegisterModel,
    shown: ReceiptShown,
    receipt: ReceiptModel,
    modifier: Modifier,
    print: () -> Unit,
) {
    val brand = LocalBrand.current
    val colorScheme = MaterialTheme.colorScheme
    val receiptProblem = model.receiptProblem
    // Remembered without a key, so the same Animatable carries across receipts; only the
    // LaunchedEffect below, keyed on shown, restarts the pulse.
    val scale = remember { Animatable(1f) }
    // Pulse the change amount each time a fresh receipt is shown (not on reprints).
    LaunchedEffect(shown) {
        if (!receipt.reprint) {
            scale.pulse()
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // A receipt problem replaces the saved message; otherwise a reprint shows as info and a
        // new sale as success, with an empty fix text.
        if (receiptProblem != null) {
            val problem = RegisterProblems.of(receiptProblem).problem
            MessageBar(Severity.ERROR, problem.text, problem.fix)
        } else {
            MessageBar(if (receipt.reprint) Severity.INFO else Severity.SUCCESS, receipt.saved, "")
        }
        // The card needs both a non-empty change text and a non-reprint; scaling goes through
        // graphicsLayer, so the pulse redraws the card without re-measuring the column.
        if (receipt.changeText.isNotEmpty() && !receipt.reprint) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        scaleX = scale.value
                        scaleY = scale.value
                    },
                shape = MaterialTheme.shapes.large,
                color = colorScheme.surfaceContainerLow,
            ) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
                    Text(
                        Words.t("change"),
                        color = colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        receipt.changeText,
                        modifier = Modifier.semantics {
                            // Screen readers hear the label together with the amount, since the
                            // label and the amount are separate Text nodes.
                            contentDescription = Words.t("change") + " " + receipt.changeText
                        },
                        color = brand.ink,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displaySmall,
                    )
                }
            }
        }
        if (!receipt.reprint) {
            Text(
                Words.t("receipt_next"),
                color = brand.ink,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            MainButton(Icons.Filled.Add, Words.t("new_sale"), model::newSale)
            FilledTonalButton(
                onClick = print,
                modifier = Modifier.heightIn(min = 56.dp),
                contentPadding = PaddingValues(start = 20.dp, end = 24.dp),
            ) {
                Text(Words.t("print"), fontWeight = FontWeight.SemiBold)
            }
        }
        // Discard appears only on a freshly shown receipt whose layout is "quote" or "work_order";
        // every other layout has no discard action here.
        if (shown.fresh && receipt.layout in setOf("quote", "work_order")) {
            QuietButton(
                Icons.Outlined.Delete,
                Words.t("discard"),
                model::askDiscard,
                color = colorScheme.error,
            )
        }
        Text(
            Words.t("print_android"),
            color = colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}


/**
 * One receipt cell: its parts in bold or normal weight, sized relative to [textScale]
 * and aligned per cell.
 */
@Composable
private fun CellText(cell: ReceiptCell, textScale: Float, modifier: Modifier = Modifier, color: Color = Ink) {
    // Each part becomes its own span, appended in order, so bold and normal runs can alternate
    // inside one cell.
    val ann = buildAnnotatedString {
        for (part in cell.parts) {
            withStyle(SpanStyle(fontWeight = if (part.bold) FontWeight.Bold else FontWeight.Normal)) {
                append(ReceiptWords.of(part))
            }
        }
    }
    // cell.size is a percentage of textScale: size 150 at base 12 gives 18, which px then turns
    // into sp; line height is 1.3 times that.
    val fontSize = px(cell.size * textScale / 100f)
    Text(ann, color = color, fontSize = fontSize, modifier = modifier,
        lineHeight = fontSize * 1.3f,
        textAlign = when (cell.align) { ReceiptAlign.CENTER -> TextAlign.Center; ReceiptAlign.RIGHT -> TextAlign.End; else -> TextAlign.Start })
}

/**
 * Turns one table's rows into a grid sized from the declared column widths. The column count is
 * the larger of the declared columns (1 when there is no table) and the widest row, each cell
 * counting its span but at least 1: three declared columns and a row spanning 2, 1 and 2 give 5
 * columns. rows must not be empty, because maxOf throws on an empty list.
 */
@Composable
private fun TableView(table: ReceiptTable?, rows: List<ReceiptBlock.Row>, textScale: Float) {
    val cols = maxOf(table?.columns?.size ?: 1, rows.maxOf { r -> r.cells.sumOf { maxOf(1L, it.span) }.toInt() })
    val centered = table?.centered == true
    // Columns past the declared list get a 0% width, so they are sized by their content, and are
    // flagged in `untracked`.
    val widthsPct = (0 until cols).map { c -> if (table != null && c < table.columns.size) table.columns[c].toFloat() else 0f }
    // With no table every share is 0 and every untracked flag is false, so only columns beyond a
    // declared list get flagged.
    val untracked = (0 until cols).map { c -> table != null && c >= table.columns.size }

    // One Place per cell; spans are clipped to the right edge.
    val places = remember(rows, cols) {
        val ps = mutableListOf<Place>()
        rows.forEachIndexed { r, row ->
            var c = 0
            for (cell in row.cells) {
                if (c >= cols) break
                val span = minOf(maxOf(1, cell.span.toInt()), cols - c)
                ps.add(Place(r, c, span, cell))
                c += span
            }
        }
        ps
    }

    val widthFrac = table?.width ?: 100L
    val frag = Modifier
        .padding(top = (table?.spaceAbove ?: 0L).toInt().dp, bottom = (table?.spaceBelow ?: 0L).toInt().dp)
    // In the centered and weighted cases the spacing padding sits on the outer container, and the
    // grid itself gets only a weight or no modifier.
    val body = @Composable { m: Modifier -> TableGrid(cols, untracked, widthsPct, centered, places, rows, textScale, m) }
    when {
        centered -> Box(frag.fillMaxWidth(), contentAlignment = Alignment.TopCenter) { body(Modifier) }
        widthFrac in 1L..99L -> Row(frag.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            body(Modifier.weight(widthFrac.toFloat()))
            Spacer(Modifier.weight((100L - widthFrac).toFloat()))
        }
        else -> body(frag.fillMaxWidth())
    }
}


// The table grid: one ruled cell per placed cell, positioned by the grid measure policy.
@Composable
private fun TableGrid(
    count: Int,
    none: List<Boolean>,
    shares: List<Float>,
    centered: Boolean,
    places: List<Place>,
    rows: List<ReceiptBlock.Row>,
    textSize: Float,
    modifier: Modifier
) {
    // The policy is rebuilt only when a layout input changes; textSize is not a key because it
    // affects only the children. Children are emitted in places order, so the n-th measurable is
    // places[n].
    val measurePolicy = remember(count, none, shares, centered, places, rows) {
        TableGridMeasurePolicy(count, none, shares, centered, places, rows)
    }
    Layout(
        content = {
            places.forEach { place -> RuledCell(place.cell, textSize) }
        },
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

// A table cell with optional rules along its top and bottom edges (thin 1dp, otherwise 2dp, dashed
// when DASHED), drawn across the full cell width. A ruled edge gets 2dp of extra vertical padding.
@Composable
private fun RuledCell(cell: ReceiptCell, textSize: Float) {
    // Captured here because the draw lambda converts dp to pixels outside composition.
    val density = LocalDensity.current
    val above = cell.ruleAbove
    val below = cell.ruleBelow
    // A ruled edge gets 5dp of padding instead of 3dp, so the text clears the stroke.
    val topGap = if (above == ReceiptRule.NONE) 3.dp else 5.dp
    val bottomGap = if (below == ReceiptRule.NONE) 3.dp else 5.dp

    Box(
        modifier = Modifier
            .drawBehind {
                // Draw above/below rules based on the specific rule type
                fun drawRule(rule: ReceiptRule, top: Boolean) {
                    if (rule == ReceiptRule.NONE) return
                    val thickness = with(density) { if (rule == ReceiptRule.THIN) 1.dp.toPx() else 2.dp.toPx() }
                    // The stroke is centered on y, so placing it half a thickness in from the edge
                    // keeps the whole line inside the cell's bounds.
                    val y = if (top) thickness / 2f else size.height - thickness / 2f
                    val effect = if (rule == ReceiptRule.DASHED)
                        // Dashes are 3 thicknesses long with 2-thickness gaps; dashed rules are
                        // not THIN, so at density 2 they are 4px thick with 12px dashes and 8px
                        // gaps.
                        PathEffect.dashPathEffect(floatArrayOf(3f * thickness, 2f * thickness), 0f) else null
                    drawLine(
                        Ink, Offset(0f, y), Offset(size.width, y),
                        strokeWidth = thickness, pathEffect = effect
                    )
                }
                drawRule(above, top = true)
                drawRule(below, top = false)
            }
            .padding(start = 3.dp, end = 3.dp, top = topGap, bottom = bottomGap),
        contentAlignment = Alignment.TopStart
    ) {
        // Filling the width lets the cell's text alignment act across the whole cell, not just
        // across the text.
        CellText(cell, textSize, Modifier.fillMaxWidth())
    }
}

// The barcode block: full width, centered horizontally, below a 10dp top gap.
@Composable
private fun BarcodeView(block: ReceiptBlock.Barcode) {
    // BoxWithConstraints supplies the maxWidth that BarcodeContent scales against.
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        BarcodeContent(block)
    }
}


/** A barcode: the bars (pairs of start and width, in modules) drawn two units
 * per module, scaled down as a whole to fit the available width. */
@Composable
private fun BoxWithConstraintsScope.BarcodeContent(barcode: ReceiptBlock.Barcode) {
    // Each module is 2 units wide, and scale never goes above 1, so barcodes shrink but never
    // grow: 95 modules make 190 units, and at 150dp max width the scale is about 0.79, giving a
    // 150dp-wide canvas and a height scaled by the same factor.
    val total = (barcode.modules shl 1).toFloat()
    val scale = minOf(1f, maxWidth.value / total)
    Canvas(
        Modifier
            .size((total * scale).dp, (barcode.height * scale).dp)
            .semantics { contentDescription = barcode.text }   // readable by talkback
    ) {
        // Width of one unit, half a module, in pixels.
        val moduleW = size.width / total
        // A white ground behind the bars keeps the spaces white on any theme.
        drawRect(Paper)
        // bars is read as start and width pairs; a trailing odd element is skipped, and an empty
        // list draws nothing. Pairs [0,3,5,1] draw units 0 to 6 and 10 to 12.
        for (i in 0 until barcode.bars.size - 1 step 2) {
            val start = barcode.bars[i].toLong() shl 1
            val width = barcode.bars[i + 1].toLong() shl 1
            drawRect(
                Ink,
                topLeft = Offset(start * moduleW, 0f),
                size = Size(width * moduleW, size.height),
            )
        }
    }
}


/** The void mark: its lines centered inside a double border. */
@Composable
private fun VoidView(mark: ReceiptBlock.VoidMark) {
    // Two 1dp borders with 1dp of padding between them make the double frame.
    Box(
        Modifier.fillMaxWidth().padding(bottom = 10.dp)
            .border(1.dp, VoidInk).padding(1.dp)
            .border(1.dp, VoidInk).padding(horizontal = 8.dp, vertical = 6.dp),
    ) { Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
        for (cell in mark.lines) {
            // Cells of size 200 or more count as headline lines: 26 instead of 13, Black weight
            // and 6sp letter spacing.
            val big = cell.size >= 200L
            Text(
                ReceiptWords.of(cell),
                color = VoidInk,
                fontSize = px(if (big) 26f else 13f),
                fontWeight = if (big) FontWeight.Black else FontWeight.Normal,
                letterSpacing = if (big) 6.sp else 0.sp,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
            )
        }
    } }
}

/**
 * Lays out a ReceiptModel in a fixed order: store header, title and time, customer, cashier and
 * numbers, the item table, notes and taxes, total, payments, change, return policy and
 * not-official lines. Optional strings are skipped when empty, but company, title, number, total
 * and change are always drawn, even when empty.
 */
@Composable
fun ReceiptBody(r: ReceiptModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(r.company, color = Ink, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        if (r.address.isNotEmpty()) Text(r.address, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        if (r.phone.isNotEmpty()) Text(r.phone, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())

        Text(
            r.title, color = Ink, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        if (r.time.isNotEmpty()) Text(r.time, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())

        if (r.customer.isNotEmpty()) Text(r.customer, color = Ink, modifier = Modifier.padding(top = 12.dp))
        if (r.buyerId.isNotEmpty()) Text(r.buyerId, color = Ink)
        if (r.cashier.isNotEmpty()) Text(r.cashier, color = Ink, modifier = Modifier.padding(top = 12.dp))
        Text(r.number, color = Ink, fontWeight = FontWeight.SemiBold)
        if (r.documentNumbers.isNotEmpty()) Text(r.documentNumbers, color = Ink)

        Column(
            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Rule()
            ItemsRow(
                Words.t("col_item"),
                Words.t("col_price"),
                Words.t("col_qty"),
                Words.t("receipt_amount"),
                bold = true,
            )
            Rule()
        }
        // Wide rows print their left text alone across the full width; all other rows go through
        // the four-column ItemsRow used for the header.
        r.rows.forEach { row ->
            if (row.wide) {
                Text(row.left, color = Ink)
            } else {
                ItemsRow(row.left, row.price, row.quantity, row.amount, false, row.note, row.note)
            }
        }

        if (r.specialNote.isNotEmpty()) {
            Text(r.specialNote, color = Ink, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp))
        }
        if (r.vatExempt.isNotEmpty()) {
            Text(
                r.vatExempt, color = Ink, textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
        }
        r.taxes.forEach { tax ->
            Text(
                tax.label, color = Ink, textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Rule(modifier = Modifier.padding(top = 8.dp))

        // Total row: the middle text takes the remaining width.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(r.totalLabel, color = Ink, fontWeight = FontWeight.SemiBold)
            Text(r.itemsText, color = Ink, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(r.totalText, color = Ink, fontWeight = FontWeight.SemiBold)
        }

        // Payments: each method left, amount right.
        r.payments.forEach { p ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Text(p.label, color = Ink, modifier = Modifier.weight(1f))
                Text(p.amount, color = Ink)
            }
        }

        // Unlike the summary card, this change row is drawn on every receipt, reprints and empty
        // change text included.
        Rule(modifier = Modifier.padding(top = 8.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Text(r.changeLabel, color = Ink, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(r.changeText, color = Ink, fontWeight = FontWeight.SemiBold)
        }

        if (r.returnPolicy.isNotEmpty()) {
            Text(
                r.returnPolicy, color = Ink, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            )
        }
        // The first two lines are bold at bodyMedium and the rest are small; only the first gets a
        // 12dp gap, and each line gets an indexed test tag.
        r.notOfficial.forEachIndexed { i, line ->
            Text(
                line, color = Ink, textAlign = TextAlign.Center,
                fontWeight = if (i < 2) FontWeight.Bold else FontWeight.Normal,
                style = if (i < 2) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth().padding(top = if (i == 0) 12.dp else 0.dp).testTag("ReceiptNotOfficial$i"),
            )
        }
    }
}

// The receipt sheet: a tear-off header bar above the paper, which holds the stored receipt
// when it has no document body, else the rebuilt receipt model.
@Composable
private fun PaperView(shown: ReceiptShown, receipt: ReceiptModel, modifier: Modifier) {
    val paper = shown.paper
    // Recomputed only when paper changes; blank lines are dropped and the rest joined with ". ",
    // and with no paper the description is just the receipt name.
    val spoken = remember(paper) {
        paper?.let { said(it).filter { line -> line.isNotBlank() }.joinToString(". ") }
    }
    Column(
        modifier = modifier.semantics {
            contentDescription = Words.t("receipt_name") + (spoken?.let { ": $it" } ?: "")
        },
    ) {
        // A decorative header bar with a status dot and a slot bar, styled as the slot the paper
        // comes out of.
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
        // The 10dp side inset makes the paper narrower than the header bar, so it looks like it
        // comes out of the slot.
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
            shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 8.dp),
            color = Paper,
            contentColor = Ink,
            shadowElevation = 2.dp,
        ) {
            Box(Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 24.dp)) {
                // A stored receipt without a document body is drawn as-is; with no paper, or a
                // paper that has a document, the rebuilt model is shown instead.
                if (paper != null && paper.document == null) {
                    ReceiptPaperView(paper)
                } else {
                    ReceiptBody(receipt)
                }
            }
        }
    }
}

/** What's printed, in order, as plain text. */
fun said(receipt: Receipt): List<String> = receipt.blocks.map { b ->
    when (b) {
        is ReceiptBlock.Line -> ReceiptWords.of(b.cell)
        is ReceiptBlock.Row -> b.cells.joinToString(" | ") { ReceiptWords.of(it) }
        is ReceiptBlock.VoidMark -> b.lines.joinToString(" / ") { ReceiptWords.of(it) }
        is ReceiptBlock.Barcode -> "barcode ${b.text}"
        is ReceiptBlock.Logo -> "logo ${b.file}"   // image, not text
    }
}

/**
 * Renders the whole receipt as one paper strip.
 * The diagonal VOID stamp floats dead-centre over it when [Receipt.voided].
 */
@Composable
fun ReceiptPaperView(receipt: Receipt, modifier: Modifier = Modifier) {
    // The base size is at least 10, so a fontSize of 8 renders at 10; cell sizes are percentages
    // of this base.
    val base = receipt.fontSize.coerceAtLeast(10L).toFloat()
    // Pieces are rebuilt only when the receipt changes.
    val pieces = remember(receipt) { PaperPiece.of(receipt) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            for (p in pieces) when (p) {
                is PaperPiece.Text -> CellText(p.cell, base, Modifier.fillMaxWidth().padding(bottom = p.spaceBelow.toInt().dp))
                is PaperPiece.Table -> TableView(p.table, p.rows, base)
                is PaperPiece.Bars -> BarcodeView(p.code)
                is PaperPiece.Void -> VoidView(p.mark)
            }
        }
        // Drawn after the column inside the same Box, so the faint stamp at 18% alpha sits on top
        // of the text, turned 28 degrees counterclockwise.
        if (receipt.voided) {
            Text("VOID", modifier = Modifier.align(Alignment.Center).rotate(-28f),
                color = VoidInk.copy(alpha = 0.18f), fontSize = 64.sp,
                fontWeight = FontWeight.Black, letterSpacing = 12.sp)
        }
    }
}

/** Converts a size in dp to sp at the current density. */
@Composable
private fun px(size: Float): TextUnit = with(LocalDensity.current) { size.dp.toSp() }
