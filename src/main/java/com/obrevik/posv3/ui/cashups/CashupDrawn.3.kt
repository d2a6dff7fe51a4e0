/*
 * Compose views that lay out a cash drawer's reconciliation. DrawnFacts puts a heading above
 * DrawerFiguresView and draws nothing when no figures are given. DrawerFiguresView stacks
 * FigureLine rows for the cash arithmetic, then a VerdictBox, an optional GCash section and the
 * other payment totals; the transfer, move and wallet rows appear only when the matching flag on
 * DrawerFigures is set. MoveLine turns each cash move into a signed row plus sub-lines. Test tags
 * are built by appending fixed suffixes to the caller's prefix, and colours come from LocalBrand.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CashMoveLine
import com.obrevik.pos.core.DrawerFigures
import com.obrevik.posv3.ui.LocalBrand

/**
 * The drawer count under its heading; shows nothing without figures.
 */
@Composable
fun DrawnFacts(figures: DrawerFigures?, prefix: String) {
    // A null figures value returns before anything is emitted, so the heading is skipped as well.
    if (figures == null) return
    Column(
        Modifier.fillMaxWidth().testTag(prefix),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Heading(l("cashups_drawer_count"))
        DrawerFiguresView(figures, prefix)
    }
}

/**
 * The drawer, figure by figure: the arithmetic from opening amount to the
 * expected and counted cash, then its verdict, the GCash figures and the
 * other payment types. Every test tag starts with [prefix].
 */
@Composable
fun DrawerFiguresView(figures: DrawerFigures, prefix: String) {
    Column(
        Modifier.fillMaxWidth().testTag(prefix),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FigureLine(l("cashups_open_amount_cash"), figures.openingText, "${prefix}Opening")
            // Each label carries the sign its row adds to the expected total: plus for sales, the
            // minus character U+2212 for refunds and expenses, and ± for rows that can go either
            // way.
            FigureLine("+ ${l("rpos_cashups_cash_sales")}", figures.cashSalesText, "${prefix}CashSales")
            FigureLine("\u2212 ${l("rpos_cashups_cash_refunds")}", figures.cashRefundsText, "${prefix}CashRefunds")
            // The transfer row is drawn only when transferLine is true.
            if (figures.transferLine) {
                FigureLine("\u00B1 ${l("cashups_transfer_amount_cash")}", figures.transferText, "${prefix}Transfer")
            }
            FigureLine("\u2212 ${l("rpos_cashups_cash_expenses")}", figures.cashExpensesText, "${prefix}CashExpenses")
            if (figures.movesLine) {
                FigureLine("\u00B1 ${l("rpos_cashups_drawer_line")}", figures.cashMovesText, "${prefix}Moves")
                // Each move's tag appends its moveId to the prefix, so prefix "day" with moveId 7
                // gives "dayMove7". MoveLine then adds "Entered" and "Reason" suffixes to that
                // tag.
                figures.moves.forEach { line -> MoveLine(line, "${prefix}Move${line.moveId}") }
            }
            if (figures.walletLine) {
                FigureLine("\u00B1 ${l("rpos_ewallet_drawer_line")}", figures.walletCashText, "${prefix}WalletCash")
            }
            HorizontalDivider(color = LocalBrand.current.line)
            FigureLine("= ${l("rpos_cashups_expected")}", figures.expectedText, "${prefix}Expected", strong = true)
            // When countedText is null, an em dash is shown in its place.
            FigureLine(l("rpos_cashups_counted"), figures.countedText ?: "\u2014", "${prefix}Counted", strong = true)
        }
        // The verdict words come from CashupWords.said, so the box never relies on colour alone.
        VerdictBox(figures.verdict.state, CashupWords.said(figures.verdict), tag = "${prefix}Verdict")
        // The GCash section appears only when gcash is non-null. Its verdict box appears only when
        // gcash.verdict is also non-null.
        figures.gcash?.let { gcash ->
            Heading(l("rpos_cashups_gcash"))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                FigureLine(l("rpos_cashups_gcash_expected"), gcash.expectedText, "${prefix}GcashExpected")
                FigureLine(l("rpos_cashups_gcash_counted"), gcash.countedText ?: "\u2014", "${prefix}GcashCounted", strong = true)
            }
            gcash.verdict?.let { VerdictBox(it.state, CashupWords.gcashSaid(it), tag = "${prefix}GcashVerdict") }
        }
        Heading(l("rpos_cashups_other_payments"))
        if (figures.other.isEmpty()) {
            Text(
                l("rpos_cashups_other_none"),
                Modifier.testTag("${prefix}OtherNone"),
                color = LocalBrand.current.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Other payment rows are given no test tag.
                figures.other.forEach { total ->
                    FigureLine(total.paymentType, total.amountText)
                }
            }
        }
    }
}

@Composable
fun MoveLine(line: CashMoveLine, tag: String) {
    // Any country code beginning with "en" selects the English wording for the move text.
    val english = AppCountry.code.startsWith("en")
    // Only the IN direction gets a plus; every other direction gets the minus character.
    val sign = if (line.direction == com.obrevik.pos.core.CashMoveDirection.IN) "+ " else "\u2212 "
    FigureLine(
        label = sign + CashupWords.moveWho(
            direction = line.direction,
            movedBy = line.movedBy,
            enteredBy = line.enteredBy,
            english = english,
        ),
        value = line.amountText,
        tag = tag,
    )
    // Who entered the move only when that is set; the reason is always shown.
    line.enteredBy?.let {
        SubLine(CashupWords.moveEnteredBy(it, english), Modifier.testTag("${tag}Entered"))
    }
    SubLine(line.reason, Modifier.testTag("${tag}Reason"))
}

@Composable
fun FigureLine(label: String, value: String, tag: String? = null, strong: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight(1f, fill = false), the label can shrink to leave room for the value but does
        // not stretch when it is short.
        Text(
            label,
            Modifier.weight(1f, fill = false),
            color = LocalBrand.current.text,
            style = if (strong) MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
            else MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.width(8.dp))
        // The value is kept to one line and ellipsised when too long. The test tag goes on the
        // value, not on the row.
        Text(
            value,
            Modifier.let { if (tag != null) it.testTag(tag) else it },
            color = LocalBrand.current.muted,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun SubLine(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier,
        color = LocalBrand.current.muted,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun Heading(text: String) {
    Text(
        text,
        color = LocalBrand.current.text,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}

/** The resolved verdict - box AND words, never colour alone. */
@Composable
fun VerdictBox(state: String, said: String, tag: String) {
    val brand = LocalBrand.current
    // Balanced and surplus states use the brand champagne colour. Any other state string,
    // including an unrecognised one, falls to C.Danger.
    val bar = when (state) {
        CashupWords.VERDICT_BALANCED, CashupWords.VERDICT_SURPLUS -> brand.champagne
        else -> C.Danger
    }
    // IntrinsicSize.Min height lets the fillMaxHeight bar below match the height of the text. The
    // border reuses the bar colour at 30% alpha.
    Row(
        Modifier.fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(BP.SmallRadius)
            .background(brand.panel)
            .border(1.dp, bar.copy(alpha = 0.30f), BP.SmallRadius)
            .testTag(tag)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A thin bar in the verdict's colour beside the words.
        Box(Modifier.fillMaxHeight().width(3.dp).clip(BP.SmallRadius).background(bar))
        // The text sits beside the bar, spaced 10 dp apart by the row's arrangement.
        Text(said, color = brand.text, style = MaterialTheme.typography.bodyMedium)
    }
}
