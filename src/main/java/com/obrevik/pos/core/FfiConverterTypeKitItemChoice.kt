/*
 * Converts a KitItemChoice to and from a byte buffer as its itemId Long followed by its label
 * String, with allocationSize giving the bytes that write needs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeKitItemChoice: FfiConverterRustBuffer<KitItemChoice> {
    /**
     * Fields are read in the same order write emits them, so swapping them would misread the
     * bytes.
     */
    override fun read(buf: ByteBuffer): KitItemChoice {
        return KitItemChoice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: KitItemChoice) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: KitItemChoice, buf: ByteBuffer) {
            FfiConverterLong.write(value.itemId, buf)
            FfiConverterString.write(value.label, buf)
    }
}
