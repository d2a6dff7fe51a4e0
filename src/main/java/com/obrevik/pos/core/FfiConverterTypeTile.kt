/*
 * Serializes a Tile into a ByteBuffer and back, field by field, handing each field to its own
 * converter. read, allocationSize and write all visit the thirteen fields in one fixed order. read
 * passes the decoded values positionally to the Tile constructor, so that order must match both
 * the constructor's parameters and the layout the other side expects.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTile: FfiConverterRustBuffer<Tile> {
    override fun read(buf: java.nio.ByteBuffer): Tile {
        // Arguments are positional. Adding, removing or reordering a field here without the same
        // change in write and allocationSize makes every later field read from the wrong bytes.
        return Tile(
            FfiConverterTypeTileKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Sums each field's encoded size so a buffer can be sized before write runs. A field left out
     * here would undercount the space that write then fills.
     */
    override fun allocationSize(value: Tile) = (
            FfiConverterTypeTileKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.value) +
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.number) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.priceText) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.stock) +
            FfiConverterBoolean.allocationSize(value.outOfStock) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.parts) +
            FfiConverterString.allocationSize(value.letter) +
            FfiConverterUByte.allocationSize(value.hue) +
            FfiConverterOptionalString.allocationSize(value.held)
    )

    override fun write(value: Tile, buf: java.nio.ByteBuffer) {
        FfiConverterTypeTileKind.write(value.kind, buf)
        FfiConverterString.write(value.value, buf)
        FfiConverterLong.write(value.itemId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.number, buf)
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.priceText, buf)
        // stock and parts are nullable, so they go through the optional PageMessage converter
        // rather than a plain one. The same converter must be used in read and allocationSize.
        FfiConverterOptionalTypePageMessage.write(value.stock, buf)
        FfiConverterBoolean.write(value.outOfStock, buf)
        FfiConverterOptionalTypePageMessage.write(value.parts, buf)
        FfiConverterString.write(value.letter, buf)
        FfiConverterUByte.write(value.hue, buf)
        FfiConverterOptionalString.write(value.held, buf)
    }
}
