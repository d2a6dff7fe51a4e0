/*
 * Converts EmployeeReport values to and from a byte buffer: a permission id string, a
 * PermissionLabel handled by its own converter, an optional help key, then three booleans. read
 * and write must visit the fields in the same order, because the buffer holds values only, with no
 * field names.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeReport: FfiConverterRustBuffer<EmployeeReport> {
    override fun read(buf: ByteBuffer): EmployeeReport {
        return EmployeeReport(
            FfiConverterString.read(buf),
            FfiConverterTypePermissionLabel.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the encoded size of each field so the caller can size the buffer before write runs.
     * It must cover exactly the fields that write emits.
     */
    override fun allocationSize(value: EmployeeReport) = (
            FfiConverterString.allocationSize(value.`permissionId`) +
            FfiConverterTypePermissionLabel.allocationSize(value.`label`) +
            FfiConverterOptionalString.allocationSize(value.`helpKey`) +
            FfiConverterBoolean.allocationSize(value.`checked`) +
            FfiConverterBoolean.allocationSize(value.`canGrant`) +
            FfiConverterBoolean.allocationSize(value.`disabled`)
    )

    override fun write(value: EmployeeReport, buf: ByteBuffer) {
        FfiConverterString.write(value.`permissionId`, buf)
        FfiConverterTypePermissionLabel.write(value.`label`, buf)
        FfiConverterOptionalString.write(value.`helpKey`, buf)
        FfiConverterBoolean.write(value.`checked`, buf)
        FfiConverterBoolean.write(value.`canGrant`, buf)
        FfiConverterBoolean.write(value.`disabled`, buf)
    }
}
