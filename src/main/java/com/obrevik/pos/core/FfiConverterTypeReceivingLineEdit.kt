/*
 * Converts a ReceivingLineEdit to and from a flat byte buffer that carries no field tags, so its
 * nine fields must be read, sized and written in one fixed order. read rebuilds the object by
 * passing the decoded values to the constructor by position, allocationSize adds up each field's
 * size, and write emits the same fields in the same sequence. Eight of the fields are optional
 * strings, and the fifth is an optional discount kind.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingLineEdit: FfiConverterRustBuffer<ReceivingLineEdit> {
    override fun read(buf: ByteBuffer): ReceivingLineEdit {
        // Arguments are positional, so this list must follow the constructor's parameter order and
        // the order write uses. Swapping two string slots would still compile but would put, for
        // example, the srp value into cost.
        return ReceivingLineEdit(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeDiscountKind.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingLineEdit): ULong = (
            FfiConverterOptionalString.allocationSize(value.`cost`) +
            FfiConverterOptionalString.allocationSize(value.`srp`) +
            FfiConverterOptionalString.allocationSize(value.`packs`) +
            FfiConverterOptionalString.allocationSize(value.`discount`) +
            FfiConverterOptionalTypeDiscountKind.allocationSize(value.`discountKind`) +
            FfiConverterOptionalString.allocationSize(value.`packSize`) +
            FfiConverterOptionalString.allocationSize(value.`description`) +
            FfiConverterOptionalString.allocationSize(value.`serialNumber`) +
            FfiConverterOptionalString.allocationSize(value.`expiry`)
    )

    override fun write(value: ReceivingLineEdit, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`cost`, buf)
            FfiConverterOptionalString.write(value.`srp`, buf)
            FfiConverterOptionalString.write(value.`packs`, buf)
            FfiConverterOptionalString.write(value.`discount`, buf)
            FfiConverterOptionalTypeDiscountKind.write(value.`discountKind`, buf)
            FfiConverterOptionalString.write(value.`packSize`, buf)
            FfiConverterOptionalString.write(value.`description`, buf)
            FfiConverterOptionalString.write(value.`serialNumber`, buf)
            FfiConverterOptionalString.write(value.`expiry`, buf)
    }
}
