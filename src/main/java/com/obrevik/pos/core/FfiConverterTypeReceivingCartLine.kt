/*
 * Moves one receiving cart line across the foreign-function boundary as eighteen fields packed
 * back to back: three Longs, four strings, an optional discount, the discount kind, then nine more
 * strings. Values such as cost, srp, packs, packSize and total cross as strings next to separate
 * text strings, so this converter does no numeric parsing or rounding. read rebuilds the line by
 * position, write emits the fields in the matching order, and allocationSize adds up the same
 * eighteen sizes for buffer sizing.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingCartLine: FfiConverterRustBuffer<ReceivingCartLine> {
    /**
     * Constructor arguments are positional, and the nine trailing String reads are identical in
     * type. Their order alone decides which value becomes inStock, cost, srp, packSize, total or a
     * text field, so a mismatch with write would swap values silently instead of failing.
     */
    override fun read(buf: ByteBuffer): ReceivingCartLine {
        return ReceivingCartLine(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterTypeDiscountKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingCartLine) = (
            FfiConverterLong.allocationSize(value.`line`) +
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterLong.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`description`) +
            FfiConverterString.allocationSize(value.`serialNumber`) +
            FfiConverterString.allocationSize(value.`expiry`) +
            FfiConverterString.allocationSize(value.`packs`) +
            FfiConverterOptionalString.allocationSize(value.`discount`) +
            FfiConverterTypeDiscountKind.allocationSize(value.`discountKind`) +
            FfiConverterString.allocationSize(value.`inStock`) +
            FfiConverterString.allocationSize(value.`cost`) +
            FfiConverterString.allocationSize(value.`srp`) +
            FfiConverterString.allocationSize(value.`packSize`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`costText`) +
            FfiConverterString.allocationSize(value.`srpText`) +
            FfiConverterString.allocationSize(value.`packsText`) +
            FfiConverterString.allocationSize(value.`totalText`)
    )

    override fun write(value: ReceivingCartLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`line`, buf)
        FfiConverterLong.write(value.`itemId`, buf)
        FfiConverterLong.write(value.`location`, buf)
        FfiConverterString.write(value.`description`, buf)
        FfiConverterString.write(value.`serialNumber`, buf)
        FfiConverterString.write(value.`expiry`, buf)
        FfiConverterString.write(value.`packs`, buf)
        // discount is the only optional field and may be null. discountKind right after it is
        // written either way.
        FfiConverterOptionalString.write(value.`discount`, buf)
        FfiConverterTypeDiscountKind.write(value.`discountKind`, buf)
        FfiConverterString.write(value.`inStock`, buf)
        FfiConverterString.write(value.`cost`, buf)
        FfiConverterString.write(value.`srp`, buf)
        FfiConverterString.write(value.`packSize`, buf)
        FfiConverterString.write(value.`total`, buf)
        // The text variants follow the raw values and are encoded independently. Nothing here
        // keeps costText consistent with cost, or any other text field with its raw counterpart.
        FfiConverterString.write(value.`costText`, buf)
        FfiConverterString.write(value.`srpText`, buf)
        FfiConverterString.write(value.`packsText`, buf)
        FfiConverterString.write(value.`totalText`, buf)
    }
}
