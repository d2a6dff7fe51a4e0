/*
 * Encodes and decodes a GiftcardListRow as a flat run of six fields: a Long id, four strings and
 * an optional Long person id. read, write and allocationSize all walk the fields in the same
 * order. The buffer carries no field names, so the layout is set by that order alone and the three
 * methods must be changed together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardListRow : FfiConverterRustBuffer<GiftcardListRow> {
  /**
   * Reads the fields in exactly the order write puts them; reordering either side would misalign
   * every field that follows.
   */
  override fun read(buf: ByteBuffer) =
        GiftcardListRow(
            giftcardId = FfiConverterLong.read(buf),
            lastName = FfiConverterString.read(buf),
            firstName = FfiConverterString.read(buf),
            giftcardNumber = FfiConverterString.read(buf),
            valueText = FfiConverterString.read(buf),
            personId = FfiConverterOptionalLong.read(buf),
            )

    override fun allocationSize(value: GiftcardListRow) =
        (
                FfiConverterLong.allocationSize(value.giftcardId) +
                FfiConverterString.allocationSize(value.lastName) +
                FfiConverterString.allocationSize(value.firstName) +
                FfiConverterString.allocationSize(value.giftcardNumber) +
                FfiConverterString.allocationSize(value.valueText) +
                FfiConverterOptionalLong.allocationSize(value.personId)
                )

    override fun write(value: GiftcardListRow, buf: ByteBuffer) {
                FfiConverterLong.write(value.giftcardId, buf)
                FfiConverterString.write(value.lastName, buf)
                FfiConverterString.write(value.firstName, buf)
                FfiConverterString.write(value.giftcardNumber, buf)
                FfiConverterString.write(value.valueText, buf)
                FfiConverterOptionalLong.write(value.personId, buf)
    }
}
