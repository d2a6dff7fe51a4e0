/*
 * Encodes Totals as 22 fields in a fixed order: eleven amount strings, the paymentsCoverTotal
 * boolean, then ten display-text strings. read fills the constructor by position, allocationSize
 * sums the same fields to size the buffer, and write emits them in that order. All three must stay
 * aligned field for field, because the strings carry no field names and a swap would silently put
 * one amount into another's slot.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTotals : FfiConverterRustBuffer<Totals> {
    override fun read(buf: ByteBuffer): Totals {
        // Mapping by position, the first eleven strings are subtotal through paymentsTotal, the
        // twelfth value is the boolean, and the last ten are the text forms from subtotalText to
        // paymentsTotalText.
        return Totals(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Each term matches one written field, so adding or dropping a term makes the computed size
     * differ from the bytes write produces.
     */
    override fun allocationSize(value: Totals) = (
            FfiConverterString.allocationSize(value.subtotal) +
            FfiConverterString.allocationSize(value.discount) +
            FfiConverterString.allocationSize(value.prediscountSubtotal) +
            FfiConverterString.allocationSize(value.total) +
            FfiConverterString.allocationSize(value.nonCashTotal) +
            FfiConverterString.allocationSize(value.cashTotal) +
            FfiConverterString.allocationSize(value.amountDue) +
            FfiConverterString.allocationSize(value.nonCashAmountDue) +
            FfiConverterString.allocationSize(value.cashAmountDue) +
            FfiConverterString.allocationSize(value.change) +
            FfiConverterString.allocationSize(value.paymentsTotal) +
            FfiConverterBoolean.allocationSize(value.paymentsCoverTotal) +
            FfiConverterString.allocationSize(value.subtotalText) +
            FfiConverterString.allocationSize(value.discountText) +
            FfiConverterString.allocationSize(value.prediscountSubtotalText) +
            FfiConverterString.allocationSize(value.totalText) +
            FfiConverterString.allocationSize(value.nonCashTotalText) +
            FfiConverterString.allocationSize(value.cashTotalText) +
            FfiConverterString.allocationSize(value.amountDueText) +
            FfiConverterString.allocationSize(value.cashAmountDueText) +
            FfiConverterString.allocationSize(value.changeText) +
            FfiConverterString.allocationSize(value.paymentsTotalText)
    )

    override fun write(value: Totals, buf: ByteBuffer) {
            // The order here is the byte order that read relies on, starting with the eleven
            // amount strings.
            FfiConverterString.write(value.subtotal, buf)
            FfiConverterString.write(value.discount, buf)
            FfiConverterString.write(value.prediscountSubtotal, buf)
            FfiConverterString.write(value.total, buf)
            FfiConverterString.write(value.nonCashTotal, buf)
            FfiConverterString.write(value.cashTotal, buf)
            FfiConverterString.write(value.amountDue, buf)
            FfiConverterString.write(value.nonCashAmountDue, buf)
            FfiConverterString.write(value.cashAmountDue, buf)
            FfiConverterString.write(value.change, buf)
            FfiConverterString.write(value.paymentsTotal, buf)
            // The boolean sits between the two string groups, so read must take a Boolean as its
            // twelfth value, not a string.
            FfiConverterBoolean.write(value.paymentsCoverTotal, buf)
            // The text group has ten entries, not eleven: nonCashAmountDue has no text form here,
            // so amountDueText is followed directly by cashAmountDueText.
            FfiConverterString.write(value.subtotalText, buf)
            FfiConverterString.write(value.discountText, buf)
            FfiConverterString.write(value.prediscountSubtotalText, buf)
            FfiConverterString.write(value.totalText, buf)
            FfiConverterString.write(value.nonCashTotalText, buf)
            FfiConverterString.write(value.cashTotalText, buf)
            FfiConverterString.write(value.amountDueText, buf)
            FfiConverterString.write(value.cashAmountDueText, buf)
            FfiConverterString.write(value.changeText, buf)
            FfiConverterString.write(value.paymentsTotalText, buf)
    }
}
