/*
 * Converts a ReceivingPaperLine to and from a byte buffer as nine untagged fields: seven plain
 * strings, an optional discountText and a discountKind. read decodes them in turn into the
 * constructor, allocationSize sums their sizes and write emits them, all in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingPaperLine: FfiConverterRustBuffer<ReceivingPaperLine> {
    override fun read(buf: ByteBuffer): ReceivingPaperLine {
        // Seven String reads in a row fill name through serialNumber by position, so inserting a
        // field anywhere in that run shifts every later value without a compile error.
        return ReceivingPaperLine(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterTypeDiscountKind.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingPaperLine): ULong = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`srp`) +
            FfiConverterString.allocationSize(value.`quantity`) +
            FfiConverterString.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`pack`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`serialNumber`) +
            FfiConverterOptionalString.allocationSize(value.`discountText`) +
            FfiConverterTypeDiscountKind.allocationSize(value.`discountKind`)
    )

    override fun write(value: ReceivingPaperLine, buf: ByteBuffer) {
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`srp`, buf)
            FfiConverterString.write(value.`quantity`, buf)
            FfiConverterString.write(value.`location`, buf)
            FfiConverterString.write(value.`pack`, buf)
            FfiConverterString.write(value.`total`, buf)
            FfiConverterString.write(value.`serialNumber`, buf)
            FfiConverterOptionalString.write(value.`discountText`, buf)
            // Unlike in ReceivingLineEdit, discountKind here is not optional, so a value must
            // always be present when writing.
            FfiConverterTypeDiscountKind.write(value.`discountKind`, buf)
    }
}
