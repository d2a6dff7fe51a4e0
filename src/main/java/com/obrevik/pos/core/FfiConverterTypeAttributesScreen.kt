/*
 * Serializes an AttributesScreen as its column list, then pageSize, then readOnly, and read
 * rebuilds it from the same sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttributesScreen: FfiConverterRustBuffer<AttributesScreen> {
    override fun read(buf: ByteBuffer): AttributesScreen {
        return AttributesScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The column list's share depends on how many columns it holds, so this total changes from
     * value to value and gives the room write needs.
     */
    override fun allocationSize(value: AttributesScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`pageSize`) +
            FfiConverterBoolean.allocationSize(value.`readOnly`)
    )

    override fun write(value: AttributesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
        FfiConverterLong.write(value.`pageSize`, buf)
        FfiConverterBoolean.write(value.`readOnly`, buf)
    }
}
