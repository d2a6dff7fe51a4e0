/*
 * Serializes a SpecialBuyer as seven strings followed by one boolean. read, allocationSize and
 * write each walk the fields in that same order through the string and boolean converters.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSpecialBuyer: FfiConverterRustBuffer<SpecialBuyer> {
    override fun read(buf: ByteBuffer): SpecialBuyer {
        // Arguments are evaluated in source order, so the buffer is consumed as code, idLabel,
        // idNumber and onward. Swapping two string fields here would not fail, but each value
        // would land in the other's field.
        return SpecialBuyer(
            code = FfiConverterString.read(buf),
            idLabel = FfiConverterString.read(buf),
            idNumber = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            tin = FfiConverterString.read(buf),
            childName = FfiConverterString.read(buf),
            childBirthDate = FfiConverterString.read(buf),
            required = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: SpecialBuyer) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterString.allocationSize(value.idLabel) +
            FfiConverterString.allocationSize(value.idNumber) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.tin) +
            FfiConverterString.allocationSize(value.childName) +
            FfiConverterString.allocationSize(value.childBirthDate) +
            FfiConverterBoolean.allocationSize(value.required)
    )

    override fun write(value: SpecialBuyer, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterString.write(value.idLabel, buf)
        FfiConverterString.write(value.idNumber, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.tin, buf)
        FfiConverterString.write(value.childName, buf)
        FfiConverterString.write(value.childBirthDate, buf)
        // required is written last, after all the strings, matching its position in read.
        FfiConverterBoolean.write(value.required, buf)
    }
}
