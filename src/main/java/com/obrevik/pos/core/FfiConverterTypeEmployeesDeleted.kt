/*
 * Converts EmployeesDeleted to and from a byte buffer: a long done value, a Toast and a sequence
 * of long removed values. Reading, sizing and writing all follow this same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeesDeleted: FfiConverterRustBuffer<EmployeesDeleted> {
    override fun read(buf: ByteBuffer): EmployeesDeleted {
        return EmployeesDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
            FfiConverterSequenceLong.read(buf),
        )
    }

    override fun allocationSize(value: EmployeesDeleted) = (
            FfiConverterLong.allocationSize(value.`done`) +
            FfiConverterTypeToast.allocationSize(value.`toast`) +
            FfiConverterSequenceLong.allocationSize(value.`removed`)
    )

    /**
     * The write order must mirror read: done, toast, removed. The buffer carries no field tags
     * that could recover from a mismatch.
     */
    override fun write(value: EmployeesDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.`done`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
        FfiConverterSequenceLong.write(value.`removed`, buf)
    }
}
