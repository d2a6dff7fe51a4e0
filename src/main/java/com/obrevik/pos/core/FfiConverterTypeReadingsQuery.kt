/*
 * Converts a ReadingsQuery to and from a byte buffer as its four string fields laid end to end in
 * the order day, location, machine, z. read, allocationSize and write each walk that same order,
 * so all three must change together when a field is added, removed or moved.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReadingsQuery: FfiConverterRustBuffer<ReadingsQuery> {
    override fun read(buf: ByteBuffer): ReadingsQuery {
        return ReadingsQuery(
            day = FfiConverterString.read(buf),
            location = FfiConverterString.read(buf),
            machine = FfiConverterString.read(buf),
            z = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReadingsQuery) = (
            FfiConverterString.allocationSize(value.day) +
            FfiConverterString.allocationSize(value.location) +
            FfiConverterString.allocationSize(value.machine) +
            FfiConverterString.allocationSize(value.z)
    )

    override fun write(value: ReadingsQuery, buf: ByteBuffer) {
            FfiConverterString.write(value.day, buf)
            FfiConverterString.write(value.location, buf)
            FfiConverterString.write(value.machine, buf)
            FfiConverterString.write(value.z, buf)
    }
}
