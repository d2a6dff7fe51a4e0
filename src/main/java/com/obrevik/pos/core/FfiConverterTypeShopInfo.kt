/*
 * Serializes ShopInfo records to and from a ByteBuffer field by field, passing each field to the
 * string, Long or boolean converter. read rebuilds the record, write emits the fields, and
 * allocationSize adds up the per-field sizes so a buffer can be sized before write runs. All three
 * walk the same 25 fields in the same order. Position alone identifies a field, so adding,
 * dropping or reordering one in any of the three lists shifts every later field onto the wrong
 * bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeShopInfo: FfiConverterRustBuffer<ShopInfo> {
    override fun read(buf: ByteBuffer): ShopInfo {
        // Named arguments are evaluated in source order, so this list is the order of the bytes in
        // the buffer. Swapping two fields of the same type would still decode, but it would
        // exchange their values.
        return ShopInfo(
            name = FfiConverterString.read(buf),
            address = FfiConverterString.read(buf),
            phone = FfiConverterString.read(buf),
            returnPolicy = FfiConverterString.read(buf),
            currencySymbol = FfiConverterString.read(buf),
            currencyDecimals = FfiConverterLong.read(buf),
            taxDecimals = FfiConverterLong.read(buf),
            quantityDecimals = FfiConverterLong.read(buf),
            cashDecimals = FfiConverterLong.read(buf),
            thousandsSeparator = FfiConverterBoolean.read(buf),
            taxIncluded = FfiConverterBoolean.read(buf),
            destinationTax = FfiConverterBoolean.read(buf),
            cashRounding = FfiConverterBoolean.read(buf),
            timezone = FfiConverterString.read(buf),
            dateFormat = FfiConverterString.read(buf),
            timeFormat = FfiConverterString.read(buf),
            language = FfiConverterString.read(buf),
            numberLocale = FfiConverterString.read(buf),
            invoicesEnabled = FfiConverterBoolean.read(buf),
            invoiceType = FfiConverterString.read(buf),
            workOrdersEnabled = FfiConverterBoolean.read(buf),
            rewardsEnabled = FfiConverterBoolean.read(buf),
            scPwdVatExempt = FfiConverterBoolean.read(buf),
            paymentOptionsOrder = FfiConverterString.read(buf),
            edition = FfiConverterString.read(buf),
        )
    }

    /**
     * Each term must pair with a write call below, so that the total is the exact byte count write
     * produces for this value.
     */
    override fun allocationSize(value: ShopInfo) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.phone) +
            FfiConverterString.allocationSize(value.returnPolicy) +
            FfiConverterString.allocationSize(value.currencySymbol) +
            FfiConverterLong.allocationSize(value.currencyDecimals) +
            FfiConverterLong.allocationSize(value.taxDecimals) +
            FfiConverterLong.allocationSize(value.quantityDecimals) +
            FfiConverterLong.allocationSize(value.cashDecimals) +
            FfiConverterBoolean.allocationSize(value.thousandsSeparator) +
            FfiConverterBoolean.allocationSize(value.taxIncluded) +
            FfiConverterBoolean.allocationSize(value.destinationTax) +
            FfiConverterBoolean.allocationSize(value.cashRounding) +
            FfiConverterString.allocationSize(value.timezone) +
            FfiConverterString.allocationSize(value.dateFormat) +
            FfiConverterString.allocationSize(value.timeFormat) +
            FfiConverterString.allocationSize(value.language) +
            FfiConverterString.allocationSize(value.numberLocale) +
            FfiConverterBoolean.allocationSize(value.invoicesEnabled) +
            FfiConverterString.allocationSize(value.invoiceType) +
            FfiConverterBoolean.allocationSize(value.workOrdersEnabled) +
            FfiConverterBoolean.allocationSize(value.rewardsEnabled) +
            FfiConverterBoolean.allocationSize(value.scPwdVatExempt) +
            FfiConverterString.allocationSize(value.paymentOptionsOrder) +
            FfiConverterString.allocationSize(value.edition)
    )

    /**
     * Relies on the buffer having at least allocationSize(value) bytes of room, because the fields
     * are appended one after another from the current position.
     */
    override fun write(value: ShopInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.phone, buf)
        FfiConverterString.write(value.returnPolicy, buf)
        FfiConverterString.write(value.currencySymbol, buf)
        // The four decimal counts travel as Longs, between the five leading strings and the first
        // group of four flags.
        FfiConverterLong.write(value.currencyDecimals, buf)
        FfiConverterLong.write(value.taxDecimals, buf)
        FfiConverterLong.write(value.quantityDecimals, buf)
        FfiConverterLong.write(value.cashDecimals, buf)
        FfiConverterBoolean.write(value.thousandsSeparator, buf)
        FfiConverterBoolean.write(value.taxIncluded, buf)
        FfiConverterBoolean.write(value.destinationTax, buf)
        FfiConverterBoolean.write(value.cashRounding, buf)
        FfiConverterString.write(value.timezone, buf)
        FfiConverterString.write(value.dateFormat, buf)
        FfiConverterString.write(value.timeFormat, buf)
        FfiConverterString.write(value.language, buf)
        FfiConverterString.write(value.numberLocale, buf)
        // invoicesEnabled and invoiceType alternate boolean then string, and read mirrors that.
        // Regrouping the flags therefore means changing all three lists.
        FfiConverterBoolean.write(value.invoicesEnabled, buf)
        FfiConverterString.write(value.invoiceType, buf)
        FfiConverterBoolean.write(value.workOrdersEnabled, buf)
        FfiConverterBoolean.write(value.rewardsEnabled, buf)
        FfiConverterBoolean.write(value.scPwdVatExempt, buf)
        FfiConverterString.write(value.paymentOptionsOrder, buf)
        // edition is last everywhere, so a new field placed after it must be appended in read,
        // allocationSize and write alike.
        FfiConverterString.write(value.edition, buf)
    }
}
