/*
 * Encodes a MachineName as its machineId followed by its name and decodes it in the same order;
 * allocationSize is the sum of the two field sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMachineName: FfiConverterRustBuffer<MachineName> {
    override fun read(buf: ByteBuffer): MachineName {
        return MachineName(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: MachineName) = (
            FfiConverterLong.allocationSize(value.machineId) +
            FfiConverterString.allocationSize(value.name)
    )

    override fun write(value: MachineName, buf: ByteBuffer) {
        FfiConverterLong.write(value.machineId, buf)
        FfiConverterString.write(value.name, buf)
    }
}
