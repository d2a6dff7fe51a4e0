/*
 * Encodes a PackChoice as two strings, value and then label. Both have the same type, so their
 * order in read, write and allocationSize is the only thing that tells them apart.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePackChoice: FfiConverterRustBuffer<PackChoice> {
    override fun read(buf: ByteBuffer): PackChoice {
        return PackChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PackChoice) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`label`)
    )

    /**
     * Swapping these two calls without changing read would swap value and label and raise no
     * error.
     */
    override fun write(value: PackChoice, buf: ByteBuffer) {
            FfiConverterString.write(value.`value`, buf)
            FfiConverterString.write(value.`label`, buf)
    }
}
