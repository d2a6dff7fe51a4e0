/*
 * Serializes one ItemKitLine as a Long itemId followed by name, kitSequence and quantity as
 * Strings, in the same order in all three methods.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitLine: FfiConverterRustBuffer<ItemKitLine> {
    override fun read(buf: ByteBuffer): ItemKitLine {
        // quantity and kitSequence travel as Strings, so no number parsing or range check happens
        // here. Whatever text write emitted is read back unchanged.
        return ItemKitLine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ItemKitLine) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.kitSequence) +
            FfiConverterString.allocationSize(value.quantity)
    )

    override fun write(value: ItemKitLine, buf: ByteBuffer) {
            FfiConverterLong.write(value.itemId, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.kitSequence, buf)
            FfiConverterString.write(value.quantity, buf)
    }
}
