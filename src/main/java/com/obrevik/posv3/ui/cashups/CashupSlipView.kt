/*
 * Shows one cashup slip in Compose. CashupSlipView reads the load flag, the problem and the slip
 * from CashupsModel and lays out a side panel with back button, title and status bars. Once a slip
 * exists it also draws Paper, a printer head with the sheet beneath it. SlipSheet walks the
 * CashupSlip from top to bottom: shop header, open and close rows, cash figures, verdict box,
 * wallets, denomination count, other payments, remark, signature lines and print stamp. Line,
 * SlipPair and Sub are its only row builders, and the one callback it hands out is
 * model::backToMain.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrevik.pos.core.CashupSlip
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.localBrand

// The cashup slip on screen, drawn as a printed sheet: black ink on white
// paper coming out of a small printer head.
private val Ink = Color.Black
/**
 * Faint is used only for the wallet hint and the printed stamp; DeletedInk only for the deleted
 * notice.
 */
private val Faint = Color(0xFF475569)
private val DeletedInk = Color(0xFFB91C1C)
private val PrinterBody = Color(0xFF334155)
private val PrinterLight = Color(0xFF22C55E)
private val PrinterSlot = Color(0xFF0F172A)

@Composable
fun CashupSlipView(model: CashupsModel, cashupId: Long) {
  val brand = localBrand.current
  // Uses the cashupId parameter rather than slip.cashupId, so the page title is ready before the
  // slip loads; Paper reuses it as the sheet's content description.
  val title = l("rpos_cashups_slip_title") + " #$cashupId"
  BoxWithConstraints(Modifier.fillMaxSize()) {
    // Side by side on a wide screen, stacked on a narrow one.
    val wide = maxWidth >= 900.dp
    Column(
      Modifier.fillMaxSize().verticalScroll(rememberScrollState())
        .padding(horizontal = if (wide) 24.dp else 16.dp, vertical = 16.dp),
    ) {
      // A composable lambda that takes its Modifier, so each layout branch can size the same panel
      // its own way; weight only exists inside the Row, so the caller passes it in.
      val pairs: @Composable (Modifier) -> Unit = { m ->
        Column(m, verticalArrangement = Arrangement.spacedBy(12.dp)) {
          TextButton(
            onClick = remember(model) { model::backToMain },
            modifier = Modifier.testTag("CashupSlipBack"),
            contentPadding = PaddingValues(start = 8.dp, end = 16.dp),
          ) { Text("\u2039 ${Words.t("btn_hold_back")}", fontWeight = FontWeight.SemiBold) }
          Text(title, color = brand.ink, style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.testTag("PageTitle"))
          Text(Words.t("print_later"), color = brand.muted,
            style = MaterialTheme.typography.bodyMedium)
          model.slipProblem?.let {
            InfoBar(BarTone.Error, it.title, message = it.message, tag = "CashupSlipProblem")
          }
          // Shown only once reading has finished with neither a slip nor a problem, so the error
          // and the empty warning never appear together; both share one tag so tests can find
          // either.
          if (model.slipRead && model.slip == null && model.slipProblem == null)
            InfoBar(BarTone.Warning, l("cashups_no_cashups_to_display"),
              tag = "CashupSlipProblem")
          // The spinner depends only on slipRead; the sheet below is drawn whenever a slip is
          // present, even while this row still shows.
          if (!model.slipRead) Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Text(Words.t("cu_loading"), color = brand.muted)
          }
        }
      }

      val slip = model.slip
      if (wide) {
        Row(horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
          // fill = false lets the panel shrink to leave room for the fixed 400dp sheet, and
          // widthIn stops it growing past 560dp on very wide screens.
          pairs(Modifier.weight(1f, fill = false).widthIn(max = 560.dp).fillMaxWidth())
          if (slip != null) Paper(slip, title, Modifier.width(400.dp))
        }
      } else {
        pairs(Modifier.fillMaxWidth())
        Spacer(Modifier.height(24.dp))
        if (slip != null) Paper(slip, title,
          Modifier.widthIn(max = 420.dp).fillMaxWidth().align(Alignment.CenterHorizontally))
      }
    }
  }
}

/** A printer head drawn above the paper: a dark body with a status light
 * and the slot the slip comes out of. */
@Composable
private fun Paper(slip: CashupSlip, title: String, modifier: Modifier) {
  Column(modifier) {
    // The light sits 16dp from the start and the slot is inset 48dp on each side, so the two never
    // overlap.
    Box(Modifier.fillMaxWidth().height(20.dp)
      .background(PrinterBody, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))) {
      Box(Modifier.padding(start = 16.dp).size(7.dp).background(PrinterLight, CircleShape)
        .align(Alignment.CenterStart))
      Box(Modifier.padding(horizontal = 48.dp).fillMaxWidth().height(4.dp)
        .background(PrinterSlot, RoundedCornerShape(2.dp)).align(Alignment.Center))
    }
    // The 10dp inset makes the paper narrower than the printer body, so it looks as if it comes
    // out of the slot.
    Surface(
      modifier = Modifier.padding(horizontal = 10.dp).fillMaxWidth()
        .testTag("CashupSlipPaper").semantics { contentDescription = title },
      color = Color.White,
      contentColor = Ink,
      shape = RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp),
      shadowElevation = 3.dp,
    ) {
    Box(Modifier.padding(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 22.dp)) {
    SlipSheet(slip)
    }
    }
  }
}

/**
 * Always fills the width so textAlign has room to act; the line height scales with the size, so
 * 13.sp gives 16.9sp.
 */
@Composable
private fun Line(
  text: String, bold: Boolean = false, align: TextAlign = TextAlign.Start,
  size: TextUnit = 13.sp, color: Color = Ink, modifier: Modifier = Modifier,
) = Text(
  text, modifier.fillMaxWidth(), color = color, fontSize = size,
  fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, textAlign = align,
  lineHeight = size * 1.3f,
)

/**
 * The label takes the remaining width through weight and wraps, while the value keeps its natural
 * width at the end; the optional tag goes on the value text only.
 */
@Composable
private fun SlipPair(label: String, value: String, strong: Boolean = false, tag: String? = null) =
  Row(Modifier.fillMaxWidth().padding(vertical = 1.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
    Text(label, Modifier.weight(1f), color = Ink, fontSize = 13.sp,
      fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal)
    Text(value, if (tag != null) Modifier.testTag(tag) else Modifier,
      color = Ink, fontSize = 13.sp,
      fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.End)
  }

@Composable
private fun Sub(text: String) = Column(Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 2.dp),
  verticalArrangement = Arrangement.spacedBy(4.dp)) {
  // A section header: a rule across the sheet, then the heading in bold.
  HorizontalDivider(thickness = 1.dp, color = Ink); Line(text, bold = true)
}

@Composable
private fun SlipSheet(slip: CashupSlip) {
  val figures = slip.figures
  val verdict = figures.verdict
  // Decides only the verdict box; the closing rows further down follow slip.open instead, so the
  // two can differ.
  val stillOpen = verdict.state == "pending" || verdict.state == "open"
  Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
    // The shop block.
    if (slip.shop.isNotEmpty())
      Line(slip.shop, bold = true, align = TextAlign.Center, size = 15.sp)
    if (slip.address.isNotEmpty()) Line(slip.address, align = TextAlign.Center)
    Line("${l("rpos_cashups_slip_title")} #${slip.cashupId}", bold = true,
      align = TextAlign.Center, size = 16.sp,
      modifier = Modifier.padding(top = 8.dp).testTag("CashupSlipTitle"))
    // A shift of zero or less is left off.
    if (slip.shift > 0) Line(l("rpos_cashups_shift", slip.shift.toString()),
      align = TextAlign.Center)
    if (slip.deleted) Line(l("cashups_is_deleted"), bold = true,
      align = TextAlign.Center, color = DeletedInk)

    // Who opened and closed the drawer, and when.
    Column(Modifier.padding(top = 10.dp)) {
      SlipPair(l("cashups_open_date"), slip.openedText)
      SlipPair(l("cashups_open_employee"), slip.openedBy)
      // An open slip shows a single still-open line in place of both closing rows.
      if (slip.open) Line(l("rpos_cashups_slip_still_open"))
      else {
        SlipPair(l("cashups_close_date"), slip.closedText)
        SlipPair(l("cashups_close_employee"), slip.closedBy)
      }
    }

    // Figures.
    Sub(l("rpos_cashups_reconcile_title"))
    SlipPair(l("cashups_open_amount_cash"), figures.openingText)
    SlipPair("+ ${l("rpos_cashups_cash_sales")}", figures.cashSalesText)
    SlipPair("\u2212 ${l("rpos_cashups_cash_refunds")}", figures.cashRefundsText)
    // Each optional figure line appears only when its flag on the figures is set.
    if (figures.transferLine)
      SlipPair("\u00B1 ${l("cashups_transfer_amount_cash")}", figures.transferText)
    SlipPair("\u2212 ${l("rpos_cashups_cash_expenses")}", figures.cashExpensesText)
    if (figures.movesLine) {
      SlipPair("\u00B1 ${l("rpos_cashups_drawer_line")}", figures.cashMovesText,
        tag = "CashupSlipMoves")
      // Voided moves are left off the slip.
      for (m in figures.moves.filter{ !it.voided })
        // Two non-breaking spaces indent each move under the drawer line; reasonKey is a text key
        // passed through l.
        SlipPair("\u00A0\u00A0${m.timeText} ${l(m.reasonKey)}", m.amountText,
          tag = "CashupSlipMove${m.moveId}")
    }
    if (figures.walletLine)
      SlipPair("\u00B1 ${l("rpos_ewallet_drawer_line")}", figures.walletCashText)
    SlipPair("= ${l("rpos_cashups_expected")}", figures.expectedText, true,
      "CashupSlipExpected")
    // An uncounted drawer shows an em dash rather than an empty value.
    SlipPair(l("rpos_cashups_counted"), figures.countedText ?: "\u2014", strong = true,
      tag = "CashupSlipCounted")
    // The block needs both gcash and its counted text; its verdict row also needs g.verdict.
    figures.gcash?.let { g ->
      // The line is added only when something was actually counted.
      g.countedText?.let {
        SlipPair(l("rpos_cashups_gcash_expected"), g.expectedText)
        SlipPair(l("rpos_cashups_gcash_counted"), it)
        g.verdict?.let { gv -> SlipPair(l("rpos_cashups_gcash"), CashupWords.badge(gv), strong = true) }
      }
    }

    // The verdict gets a rule round it.
    val verdictText = if (stillOpen) l("rpos_cashups_slip_still_open")
      else "${CashupWords.badge(verdict)} ${CashupWords.said(verdict)}"
    // The modifier order matters: the top padding sits outside the border and the inner padding
    // inside it.
    Column(Modifier.padding(top = 8.dp).fillMaxWidth().border(1.dp, Ink)
      .padding(horizontal = 8.dp, vertical = 6.dp).testTag("CashupSlipVerdict")
      .semantics(mergeDescendants = true) { contentDescription = verdictText },
      verticalArrangement = Arrangement.spacedBy(2.dp)) {
      if (stillOpen) Line(l("rpos_cashups_slip_still_open"))
      else { Line(CashupWords.badge(verdict), bold = true); Line(CashupWords.said(verdict)) }
    }

    if (slip.wallets.isNotEmpty()) {
      // Wallet names are joined with commas on one bold line, followed by a fainter hint.
      Line(slip.wallets.joinToString(", "), bold = true,
        modifier = Modifier.padding(top = 6.dp).testTag("CashupSlipWallets"))
      Line(Words.t("cu_slip_wallets_browser"), color = Faint, size = 12.sp)
    }

    // The addition sheet.
    if (slip.count.isNotEmpty()) {
      Sub(l("rpos_cashups_denominations_slip"))
      for (d in slip.count)
        // Each denomination reads as label × pieces, for example a label of 100 and 3 pieces gives
        // "100 × 3", with its amount at the end.
        SlipPair("${d.label} \u00D7 ${d.pieces}", d.amountText)
      SlipPair(l("rpos_cashups_denomination_total"), slip.countTotalText, true,
        tag = "CashupSlipCountTotal")
    }

    // Other payment types.
    Sub(l("rpos_cashups_other_payments"))
    // The heading is always printed, so an empty list gets an explicit none line beneath it.
    if (figures.other.isEmpty()) Line(l("rpos_cashups_other_none"))
    for (t in figures.other) SlipPair(t.paymentType, t.amountText)

    if (slip.description.isNotEmpty()) {
      Sub(l("cashups_description"))
      Line(slip.description, modifier = Modifier.testTag("CashupSlipRemark"))
    }

    // Two signature lines: counted by and checked by.
    Row(Modifier.fillMaxWidth().padding(top = 36.dp),
      horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
      // Two equal-weight columns, each a rule to sign on with its caption centred below.
      for (who in listOf("rpos_cashups_slip_counted_by", "rpos_cashups_slip_checked_by"))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
          HorizontalDivider(thickness = 1.dp, color = Ink)
          Line(l(who), align = TextAlign.Center, size = 12.sp)
        }
    }
    // The stamp fills slip.printedText into the translated text.
    Line(l("rpos_cashups_slip_printed", slip.printedText), align = TextAlign.Center,
      size = 11.sp, color = Faint, modifier = Modifier.padding(top = 14.dp))
  }
}
