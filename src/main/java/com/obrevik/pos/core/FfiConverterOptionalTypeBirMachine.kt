/*
 * Reads and writes an optional BirMachine: FfiConverterTypeBirMachine handles the value, and this
 * object adds one tag byte before it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeBirMachine: FfiConverterRustBuffer<BirMachine?> {
    override fun read(buf: ByteBuffer): BirMachine? {
        // On an empty buffer this get throws BufferUnderflowException before any value is read.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeBirMachine.read(buf)
    }

    override fun allocationSize(value: BirMachine?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeBirMachine.allocationSize(value)
        }
    }

    /**
     * Write and allocationSize must agree on the single tag byte placed ahead of the machine.
     */
    override fun write(value: BirMachine?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeBirMachine.write(value, buf)
        }
    }
}
