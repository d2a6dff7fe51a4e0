/*
 * Converts a PhonePerson to and from a ByteBuffer in this order: a Long personId, the name and
 * username strings, two PhoneRow values that may be null (phone and waiting), then the own
 * boolean. read, allocationSize and write must all follow the same field order, because the buffer
 * is read in sequence and a mismatch shifts every later field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePhonePerson : FfiConverterRustBuffer<PhonePerson> {
    override fun read(buf: ByteBuffer): PhonePerson {
        return PhonePerson(
            personId = FfiConverterLong.read(buf),
            `name` = FfiConverterString.read(buf),
            `username` = FfiConverterString.read(buf),
            `phone` = FfiConverterOptionalTypePhoneRow.read(buf),
            `waiting` = FfiConverterOptionalTypePhoneRow.read(buf),
            `own` = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: PhonePerson) = (
            FfiConverterLong.allocationSize(value.`personId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`username`) +
            FfiConverterOptionalTypePhoneRow.allocationSize(value.`phone`) +
            FfiConverterOptionalTypePhoneRow.allocationSize(value.`waiting`) +
            FfiConverterBoolean.allocationSize(value.`own`)
    )

    override fun write(value: PhonePerson, buf: ByteBuffer) {
        FfiConverterLong.write(value.`personId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`username`, buf)
        // phone and waiting each go through the optional PhoneRow converter, so each is sized and
        // written independently and either can be null without affecting the other.
        FfiConverterOptionalTypePhoneRow.write(value.`phone`, buf)
        FfiConverterOptionalTypePhoneRow.write(value.`waiting`, buf)
        FfiConverterBoolean.write(value.`own`, buf)
    }
}
