/*
 * Encodes one ReceivingScreenLine as seventeen fields laid out one after another in a RustBuffer,
 * and rebuilds it on read. Apart from two leading Longs, a PageMessage, a pack-choice list and one
 * Boolean, every field is a String. The three methods must therefore keep the same order, or
 * values land in the wrong properties without any type error.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingScreenLine: FfiConverterRustBuffer<ReceivingScreenLine> {
    /**
     * line and itemId are both Longs read first, so swapping them would silently exchange their
     * values.
     */
    override fun read(buf: ByteBuffer): ReceivingScreenLine {
        return ReceivingScreenLine(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypePageMessage.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypePackChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Each term mirrors one write call below, so a field added to write without a term here leaves
     * the reserved buffer too small.
     */
    override fun allocationSize(value: ReceivingScreenLine) = (
            FfiConverterLong.allocationSize(value.`line`) +
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterString.allocationSize(value.`number`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterTypePageMessage.allocationSize(value.`inStock`) +
            FfiConverterString.allocationSize(value.`costText`) +
            FfiConverterString.allocationSize(value.`srpText`) +
            FfiConverterString.allocationSize(value.`costInput`) +
            FfiConverterString.allocationSize(value.`srpInput`) +
            FfiConverterString.allocationSize(value.`quantityInput`) +
            FfiConverterSequenceTypePackChoice.allocationSize(value.`packs`) +
            FfiConverterString.allocationSize(value.`pack`) +
            FfiConverterString.allocationSize(value.`totalText`) +
            FfiConverterBoolean.allocationSize(value.`isSerialized`) +
            FfiConverterString.allocationSize(value.`description`) +
            FfiConverterString.allocationSize(value.`serialNumber`) +
            FfiConverterString.allocationSize(value.`expiry`)
    )

    override fun write(value: ReceivingScreenLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`line`, buf)
        FfiConverterLong.write(value.`itemId`, buf)
        FfiConverterString.write(value.`number`, buf)
        FfiConverterString.write(value.`name`, buf)
        // inStock is a required PageMessage, unlike the optional error fields of the receipt and
        // view, so no presence marker precedes it.
        FfiConverterTypePageMessage.write(value.`inStock`, buf)
        FfiConverterString.write(value.`costText`, buf)
        FfiConverterString.write(value.`srpText`, buf)
        FfiConverterString.write(value.`costInput`, buf)
        FfiConverterString.write(value.`srpInput`, buf)
        FfiConverterString.write(value.`quantityInput`, buf)
        // packs is a list whose length is encoded by its converter, which lets the reader know
        // where pack begins.
        FfiConverterSequenceTypePackChoice.write(value.`packs`, buf)
        FfiConverterString.write(value.`pack`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterBoolean.write(value.`isSerialized`, buf)
        FfiConverterString.write(value.`description`, buf)
        FfiConverterString.write(value.`serialNumber`, buf)
        FfiConverterString.write(value.`expiry`, buf)
    }
}
