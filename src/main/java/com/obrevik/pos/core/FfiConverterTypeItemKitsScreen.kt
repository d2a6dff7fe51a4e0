/*
 * Converts an ItemKitsScreen to and from a byte buffer as a ListColumn sequence, then a Long, then
 * a String, and all three methods keep that field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitsScreen: FfiConverterRustBuffer<ItemKitsScreen> {
    override fun read(buf: ByteBuffer): ItemKitsScreen {
        return ItemKitsScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The column sequence and the currency symbol string both add sizes that depend on their
     * contents, so this sum differs from one screen to the next.
     */
    override fun allocationSize(value: ItemKitsScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`pageSize`) +
            FfiConverterString.allocationSize(value.`currencySymbol`)
    )

    override fun write(value: ItemKitsScreen, buf: ByteBuffer) {
            FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
            FfiConverterLong.write(value.`pageSize`, buf)
            FfiConverterString.write(value.`currencySymbol`, buf)
    }
}
