/*
 * Serializes GiftcardsDeleted as a Long field named done followed by a toast, and reads, sizes and
 * writes the two in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardsDeleted : FfiConverterRustBuffer<GiftcardsDeleted> {
  override fun read(buf: ByteBuffer) =
        GiftcardsDeleted(
            done = FfiConverterLong.read(buf),
            toast = FfiConverterTypeToast.read(buf),
            )

    override fun allocationSize(value: GiftcardsDeleted) =
        (
                FfiConverterLong.allocationSize(value.done) +
                FfiConverterTypeToast.allocationSize(value.toast)
                )

    /**
     * The write order must stay identical to read, since the buffer holds only values and no field
     * names.
     */
    override fun write(value: GiftcardsDeleted, buf: ByteBuffer) {
                FfiConverterLong.write(value.done, buf)
                FfiConverterTypeToast.write(value.toast, buf)
    }
}
