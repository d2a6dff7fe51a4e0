/*
 * Moves an ItemKitsDeleted through a flat byte buffer as a Long followed by a Toast, and read,
 * allocationSize and write all walk those two fields in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitsDeleted: FfiConverterRustBuffer<ItemKitsDeleted> {
    override fun read(buf: ByteBuffer): ItemKitsDeleted {
        return ItemKitsDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: ItemKitsDeleted) = (
            FfiConverterLong.allocationSize(value.`done`) +
            FfiConverterTypeToast.allocationSize(value.`toast`)
    )

    override fun write(value: ItemKitsDeleted, buf: ByteBuffer) {
            FfiConverterLong.write(value.`done`, buf)
            FfiConverterTypeToast.write(value.`toast`, buf)
    }
}
