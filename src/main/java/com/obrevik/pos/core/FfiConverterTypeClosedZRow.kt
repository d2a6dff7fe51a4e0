/*
 * Converts a ClosedZRow to and from a byte buffer: two Longs, zId and zCounter, then five Strings,
 * then a Boolean named current, each through its own converter. read, allocationSize and write
 * keep one field order because the encoding carries no names. The five string fields share a type,
 * so a swapped pair would decode without error but put text in the wrong field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeClosedZRow: FfiConverterRustBuffer<ClosedZRow> {
    override fun read(buf: ByteBuffer): ClosedZRow {
        return ClosedZRow(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The size depends on the lengths of the five strings, so it is worked out for each row rather
     * than being fixed.
     */
    override fun allocationSize(value: ClosedZRow) = (
            FfiConverterLong.allocationSize(value.`zId`) +
            FfiConverterLong.allocationSize(value.`zCounter`) +
            FfiConverterString.allocationSize(value.`fromText`) +
            FfiConverterString.allocationSize(value.`toText`) +
            FfiConverterString.allocationSize(value.`siText`) +
            FfiConverterString.allocationSize(value.`salesText`) +
            FfiConverterString.allocationSize(value.`closedBy`) +
            FfiConverterBoolean.allocationSize(value.`current`)
    )

    override fun write(value: ClosedZRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`zId`, buf)
        FfiConverterLong.write(value.`zCounter`, buf)
        FfiConverterString.write(value.`fromText`, buf)
        FfiConverterString.write(value.`toText`, buf)
        FfiConverterString.write(value.`siText`, buf)
        FfiConverterString.write(value.`salesText`, buf)
        FfiConverterString.write(value.`closedBy`, buf)
        FfiConverterBoolean.write(value.`current`, buf)
    }
}
