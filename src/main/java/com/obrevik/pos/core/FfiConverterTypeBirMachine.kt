/*
 * Converts a BirMachine to and from a ByteBuffer as machineId then token, in the same order in
 * read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBirMachine: FfiConverterRustBuffer<BirMachine> {
    override fun read(buf: ByteBuffer): BirMachine {
        return BirMachine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: BirMachine) = (
            FfiConverterLong.allocationSize(value.`machineId`) +
            FfiConverterString.allocationSize(value.`token`)
    )

    /**
     * This order must match read above, which takes the Long before the String.
     */
    override fun write(value: BirMachine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`machineId`, buf)
        FfiConverterString.write(value.`token`, buf)
    }
}
