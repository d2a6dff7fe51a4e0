/*
 * Serializes ItemsDeleted as a Long followed by a Toast, with no prefix of its own. read passes
 * them to the constructor by position, so the write order here fixes the order read expects.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemsDeleted: FfiConverterRustBuffer<ItemsDeleted> {
    override fun read(buf: ByteBuffer): ItemsDeleted {
        return ItemsDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: ItemsDeleted) = (
        FfiConverterLong.allocationSize(value.done)
        + FfiConverterTypeToast.allocationSize(value.toast)
    )

    override fun write(value: ItemsDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.done, buf)
        FfiConverterTypeToast.write(value.toast, buf)
    }
}
