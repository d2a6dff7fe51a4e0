package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.RegisterView

/**
 * The four money boxes of the payment card for one payment type. Gift
 * cards show the total and the amount due; other types show the non-cash
 * total when there is one, and cash in cash mode uses the cash amount due
 * and the cash tendered amount. Once payments cover the total, the
 * tendered box shows "0"; before that a gift card's tendered box is empty.
 */
data class PaymentShown(
    val total: String,
    val change: String,
    val tendered: String,
    val giftCard: Boolean
) {
    companion object {
        fun of(v: RegisterView, type: String): PaymentShown {
            val t = v.totals
            val covered = t.paymentsCoverTotal
            return when {
                // The type is matched as an exact string, so any other spelling falls to the last
                // branch.
                type == "Gift Card" -> PaymentShown(
                    t.totalText, t.amountDueText,
                    tendered = if (covered) "0" else "",
                    giftCard = true
                )
                // Only an explicit true cash mode takes this branch. Otherwise cash is shown like
                // any other type.
                type == "Cash" && v.cashMode == true -> PaymentShown(
                    total = either(t.nonCashTotalText, t.totalText),
                    change = either(t.cashAmountDueText, t.amountDueText),
                    tendered = if (covered) "0" else v.amountTenderedCash,
                    giftCard = false
                )
                else -> PaymentShown(
                    total = either(t.nonCashTotalText, t.totalText),
                    change = t.amountDueText,
                    tendered = if (covered) "0" else v.amountTendered,
                    giftCard = false
                )
            }
        }

        /**
         * An empty primary means there is no separate figure. For example, an empty non-cash total
         * shows the full total instead.
         */
        private fun either(primary: String, fallback: String): String =
            primary.ifEmpty { fallback }
    }
}
