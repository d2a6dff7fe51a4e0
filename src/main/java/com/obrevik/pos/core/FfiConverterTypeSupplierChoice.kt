/*
 * Converts a SupplierChoice to and from a ByteBuffer as a personId Long followed by a label
 * String. read, allocationSize and write all take personId first.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierChoice: FfiConverterRustBuffer<SupplierChoice> {
    override fun read(buf: ByteBuffer): SupplierChoice {
        return SupplierChoice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Adds the two field sizes. For example, if personId needs 8 bytes and label needs 6, the
     * result is 14.
     */
    override fun allocationSize(value: SupplierChoice) = (
            FfiConverterLong.allocationSize(value.`personId`) +
            FfiConverterString.allocationSize(value.`label`)
    )

    override fun write(value: SupplierChoice, buf: ByteBuffer) {
            FfiConverterLong.write(value.`personId`, buf)
            FfiConverterString.write(value.`label`, buf)
    }
}
