/*
 * Lays out the register's payment action area: a divider, sale buttons that animate in and out,
 * then at most one full-width primary button. It derives paid and hidden flags from the model's
 * view and sends taps to the model's finishSale or addPayment.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

/** The payment actions panel: the sale buttons plus the finish-sale or take-payment button. */
@Composable
fun PayActions(
    model: RegisterModel,
    enabled: Boolean,
) {
    val view = model.view
    // A sale counts as paid only when nothing is owed, no order action is pending, the cart has
    // lines, and any send is absent or has action "completed". An empty cart is never paid, so it
    // still offers take payment.
    val paid = !view.needsPayment && !view.needsOrderAction && view.cartLines > 0 &&
        (view.uiState.send == null || view.uiState.send?.action == "completed")
    val hidden = view.hideSaleActions || !view.posMode

    Surface {
        Column {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AnimatedVisibility(visible = !hidden) {
                    SaleButtons(model, enabled)
                }

                when {
                    // Finish sale wins over take payment, and when neither case matches, no main
                    // button is drawn.
                    view.completeOffered && view.posMode ->
                        MainButton(Icons.Default.DoneAll, Words.t("finish_sale"), model::finishSale, Modifier.fillMaxWidth(), enabled = enabled, filled = true)

                    !paid ->
                        MainButton(Icons.Default.Payments, Words.t("take_payment"), { model.addPayment() }, Modifier.fillMaxWidth(), enabled = enabled, filled = true)
                }
            }
        }
    }
}
