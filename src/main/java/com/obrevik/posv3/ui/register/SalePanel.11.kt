package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

/** Bar with the sale total and a button that opens the payment pane. */
@Composable
fun PayBar(model: RegisterModel, enabled: Boolean) {
    val brand = LocalBrand.current
    val view = model.view
    // False both when there is no view and when the sale has no lines, so Pay stays disabled in
    // either case.
    val hasLines = view?.lines?.isNotEmpty() == true
    Surface(color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Takes the width left over, so the button keeps its size and long text is cut
                // off.
                Column(Modifier.weight(1f)) {
                    // With no view, the column stays empty, but the bar and its disabled button
                    // are still drawn.
                    if (view != null) {
                        Text(
                            Words.t("total") + " · " +
                                Words.t(
                                    if (view.itemCount == 1L) "items_count_one" else "items_count",
                                    view.itemCount,
                                ),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // The total shown depends on the selected payment type as well as the
                        // view, so it can change without the lines changing.
                        val shown = PaymentShown.of(view, model.selectedType())
                        Text(
                            shown.total,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            color = brand.ink,
                            maxLines = 1,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                MainButton(Icons.AutoMirrored.Filled.ArrowForward, Words.t("pay"),
                    onClick = { model.pane = Pane.PAY },
                    enabled = enabled && hasLines)
            }
        }
    }
}

/** Action bar shown while the sale has lines. */
@Composable
fun PayActions(model: RegisterModel, enabled: Boolean) {
    // Nothing is drawn without a view or with an empty sale.
    val view = model.view ?: return
    if (view.lines.isEmpty()) return
    val paymentsCoverTotal = view.totals.paymentsCoverTotal
    val keyboardUp = keyboardUp()
    Surface(color = MaterialTheme.colorScheme.surfaceContainerLow) {
        // Hidden while the soft keyboard is open
        if (!keyboardUp) {
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    PaymentShown.of(view, model.selectedType()).total,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                Spacer(Modifier.width(12.dp))
                MainButton(Icons.AutoMirrored.Filled.ArrowForward, Words.t("pay"),
                    onClick = { model.pane = Pane.PAY },
                    enabled = enabled && !paymentsCoverTotal)
            }
        }
    }
}
