package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

/**
 * Every Text uses this fixed black instead of a theme color, so the receipt does not change with
 * the app theme.
 */
private val Ink = Color(0xFF000000)

@Composable
fun ReceiptBody(r: ReceiptModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The company and title always render, even when empty. Address, phone and time are
        // skipped when empty, so they leave no blank lines.
        Text(r.company, color = Ink, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        if (r.address.isNotEmpty()) Text(r.address, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        if (r.phone.isNotEmpty()) Text(r.phone, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())

        Text(
            r.title, color = Ink, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        if (r.time.isNotEmpty()) Text(r.time, color = Ink, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())

        // The customer block and the cashier block each open with a 12dp gap. The buyer ID sits
        // directly under the customer with no gap.
        if (r.customer.isNotEmpty()) Text(r.customer, color = Ink, modifier = Modifier.padding(top = 12.dp))
        if (r.buyerId.isNotEmpty()) Text(r.buyerId, color = Ink)
        if (r.cashier.isNotEmpty()) Text(r.cashier, color = Ink, modifier = Modifier.padding(top = 12.dp))
        // The receipt number always renders. The lines around it are dropped when empty.
        Text(r.number, color = Ink, fontWeight = FontWeight.SemiBold)
        if (r.documentNumbers.isNotEmpty()) Text(r.documentNumbers, color = Ink)

        // The column header sits between two rules, with the labels taken from Words.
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
                header = true,
            )
            Rule()
        }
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
        // Each tax entry adds one right-aligned line. An empty list adds nothing.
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

        // This rule separates the change line from the payments above it.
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
