/*
 * Converts a LineEdit, whose eight fields are all nullable, to and from a byte buffer. Every field
 * goes through an Optional converter, so any of price, quantity, discount, discountKind,
 * description, serialNumber, location or discountedTotal may be null. The eight fields are read,
 * sized and written in one shared order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLineEdit: FfiConverterRustBuffer<LineEdit> {
    /**
     * Price, quantity, discount and discountedTotal arrive as optional Strings rather than
     * numbers, while location is an optional Long and discountKind an optional DiscountKind.
     */
    override fun read(buf: ByteBuffer): LineEdit {
        return LineEdit(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeDiscountKind.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: LineEdit) = (
            FfiConverterOptionalString.allocationSize(value.price) +
            FfiConverterOptionalString.allocationSize(value.quantity) +
            FfiConverterOptionalString.allocationSize(value.discount) +
            FfiConverterOptionalTypeDiscountKind.allocationSize(value.discountKind) +
            FfiConverterOptionalString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.serialNumber) +
            FfiConverterOptionalLong.allocationSize(value.location) +
            FfiConverterOptionalString.allocationSize(value.discountedTotal)
    )

    /**
     * Each field is written even when null, through its optional converter, so its position stays
     * aligned with read.
     */
    override fun write(value: LineEdit, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.price, buf)
            FfiConverterOptionalString.write(value.quantity, buf)
            FfiConverterOptionalString.write(value.discount, buf)
            FfiConverterOptionalTypeDiscountKind.write(value.discountKind, buf)
            FfiConverterOptionalString.write(value.description, buf)
            FfiConverterOptionalString.write(value.serialNumber, buf)
            FfiConverterOptionalLong.write(value.location, buf)
            FfiConverterOptionalString.write(value.discountedTotal, buf)
    }
}
