/*
 * Encodes EmployeeSwitch as eight fields in a fixed order: two strings, an optional help key, an
 * optional PermissionLabel, two booleans, an optional needs string and a final boolean. Optional
 * fields go through their optional converters on both read and write, so null handling lives in
 * those converters rather than here.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeSwitch: FfiConverterRustBuffer<EmployeeSwitch> {
    override fun read(buf: ByteBuffer): EmployeeSwitch {
        // The three booleans share one converter, and the two optional strings share another, so
        // only their position tells them apart. The order checked, canGrant, needs, disabled must
        // match the order that write uses.
        return EmployeeSwitch(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypePermissionLabel.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total size is the sum of each field's encoded size. A field added to write but not added
     * here would leave this count short of what write emits.
     */
    override fun allocationSize(value: EmployeeSwitch) = (
            FfiConverterString.allocationSize(value.`permissionId`) +
            FfiConverterString.allocationSize(value.`labelKey`) +
            FfiConverterOptionalString.allocationSize(value.`helpKey`) +
            FfiConverterOptionalTypePermissionLabel.allocationSize(value.`text`) +
            FfiConverterBoolean.allocationSize(value.`checked`) +
            FfiConverterBoolean.allocationSize(value.`canGrant`) +
            FfiConverterOptionalString.allocationSize(value.`needs`) +
            FfiConverterBoolean.allocationSize(value.`disabled`)
    )

    override fun write(value: EmployeeSwitch, buf: ByteBuffer) {
        FfiConverterString.write(value.`permissionId`, buf)
        FfiConverterString.write(value.`labelKey`, buf)
        FfiConverterOptionalString.write(value.`helpKey`, buf)
        FfiConverterOptionalTypePermissionLabel.write(value.`text`, buf)
        FfiConverterBoolean.write(value.`checked`, buf)
        FfiConverterBoolean.write(value.`canGrant`, buf)
        FfiConverterOptionalString.write(value.`needs`, buf)
        FfiConverterBoolean.write(value.`disabled`, buf)
    }
}
