/*
 * Serializes a DraftLine to a byte buffer and back, one field at a time, by handing each field to
 * the converter for its type. Long is used for page, line and itemId, Boolean for matchedAlias, a
 * string sequence for flags, and String for everything else. allocationSize reports the total byte
 * count so a buffer can be sized before write runs. read consumes fields in exactly the order
 * write produces them. Quantities, prices, amounts and cost travel as strings, so no numeric
 * conversion happens here.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftLine: FfiConverterRustBuffer<DraftLine> {
    /**
     * Arguments are positional, so read relies on the DraftLine constructor listing its eighteen
     * parameters in the same order that write emits them; swapping two String reads here would
     * still compile but would silently exchange those two values.
     */
    override fun read(buf: ByteBuffer): DraftLine {
        return DraftLine(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    /**
     * Each term comes from the same converter that write uses for that field, which keeps the
     * reported size in step with the bytes write actually puts in the buffer; adding a field means
     * adding it to read, allocationSize and write at the same position.
     */
    override fun allocationSize(value: DraftLine) = (
            FfiConverterLong.allocationSize(value.`page`) +
            FfiConverterLong.allocationSize(value.`line`) +
            FfiConverterString.allocationSize(value.`section`) +
            FfiConverterString.allocationSize(value.`drQtyText`) +
            FfiConverterString.allocationSize(value.`drText`) +
            FfiConverterString.allocationSize(value.`lot`) +
            FfiConverterString.allocationSize(value.`expiry`) +
            FfiConverterString.allocationSize(value.`price`) +
            FfiConverterString.allocationSize(value.`amount`) +
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterString.allocationSize(value.`itemName`) +
            FfiConverterBoolean.allocationSize(value.`matchedAlias`) +
            FfiConverterString.allocationSize(value.`qtyHere`) +
            FfiConverterString.allocationSize(value.`drUnit`) +
            FfiConverterString.allocationSize(value.`qtyOther`) +
            FfiConverterString.allocationSize(value.`unitsHere`) +
            FfiConverterString.allocationSize(value.`cost`) +
            FfiConverterSequenceString.allocationSize(value.`flags`)
    )

    override fun write(value: DraftLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`page`, buf)
        FfiConverterLong.write(value.`line`, buf)
        FfiConverterString.write(value.`section`, buf)
        FfiConverterString.write(value.`drQtyText`, buf)
        FfiConverterString.write(value.`drText`, buf)
        FfiConverterString.write(value.`lot`, buf)
        FfiConverterString.write(value.`expiry`, buf)
        FfiConverterString.write(value.`price`, buf)
        FfiConverterString.write(value.`amount`, buf)
        FfiConverterLong.write(value.`itemId`, buf)
        FfiConverterString.write(value.`itemName`, buf)
        FfiConverterBoolean.write(value.`matchedAlias`, buf)
        FfiConverterString.write(value.`qtyHere`, buf)
        FfiConverterString.write(value.`drUnit`, buf)
        FfiConverterString.write(value.`qtyOther`, buf)
        FfiConverterString.write(value.`unitsHere`, buf)
        FfiConverterString.write(value.`cost`, buf)
        // flags is written last, so a reader reaches it only after correctly consuming all
        // seventeen fields before it.
        FfiConverterSequenceString.write(value.`flags`, buf)
    }
}
