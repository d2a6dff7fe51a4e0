/*
 * Reads, sizes and writes a BuyerFields value as five optional strings in a fixed order: idNumber,
 * name, tin, childName, childBirthDate. Every field goes through the same optional-string
 * converter, so any of them may be null.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBuyerFields: FfiConverterRustBuffer<BuyerFields> {
    override fun read(buf: ByteBuffer): BuyerFields {
        // Arguments follow the write order by position, so reordering one line would decode each
        // later field into the wrong slot.
        return BuyerFields(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: BuyerFields) = (
            FfiConverterOptionalString.allocationSize(value.idNumber) +
            FfiConverterOptionalString.allocationSize(value.name) +
            FfiConverterOptionalString.allocationSize(value.tin) +
            FfiConverterOptionalString.allocationSize(value.childName) +
            FfiConverterOptionalString.allocationSize(value.childBirthDate)
    )

    override fun write(value: BuyerFields, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.idNumber, buf)
            FfiConverterOptionalString.write(value.name, buf)
            FfiConverterOptionalString.write(value.tin, buf)
            FfiConverterOptionalString.write(value.childName, buf)
            FfiConverterOptionalString.write(value.childBirthDate, buf)
    }
}
