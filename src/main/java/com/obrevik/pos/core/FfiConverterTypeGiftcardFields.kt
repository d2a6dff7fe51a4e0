/*
 * Moves the four string fields of GiftcardFields (personName, personId, giftcardNumber and
 * giftcardAmount) through a byte buffer in a fixed order. GiftcardForm's converter calls this one
 * to embed these fields inside a form.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardFields: FfiConverterRustBuffer<GiftcardFields> {
    override fun read(buf: ByteBuffer): GiftcardFields {
        return GiftcardFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * giftcardAmount is carried as a string, so its size depends on the text length; for example,
     * "12.50" is five UTF-8 bytes plus the length prefix.
     */
    override fun allocationSize(value: GiftcardFields) = (
            FfiConverterString.allocationSize(value.personName) +
            FfiConverterString.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.giftcardNumber) +
            FfiConverterString.allocationSize(value.giftcardAmount)
    )

    override fun write(value: GiftcardFields, buf: ByteBuffer) {
            FfiConverterString.write(value.personName, buf)
            FfiConverterString.write(value.personId, buf)
            FfiConverterString.write(value.giftcardNumber, buf)
            FfiConverterString.write(value.giftcardAmount, buf)
    }
}
