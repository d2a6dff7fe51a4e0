/*
 * Reads and writes EmployeeRole as four strings followed by a sequence of permission id strings.
 * read, allocationSize and write use the same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeRole: FfiConverterRustBuffer<EmployeeRole> {
    override fun read(buf: ByteBuffer): EmployeeRole {
        // Arguments are positional: role, labelKey, helpKey, icon, permissionIds. If a read falls
        // out of step with write, every later value lands in the wrong field.
        return EmployeeRole(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: EmployeeRole) = (
            FfiConverterString.allocationSize(value.`role`) +
            FfiConverterString.allocationSize(value.`labelKey`) +
            FfiConverterString.allocationSize(value.`helpKey`) +
            FfiConverterString.allocationSize(value.`icon`) +
            FfiConverterSequenceString.allocationSize(value.`permissionIds`)
    )

    override fun write(value: EmployeeRole, buf: ByteBuffer) {
        FfiConverterString.write(value.`role`, buf)
        FfiConverterString.write(value.`labelKey`, buf)
        FfiConverterString.write(value.`helpKey`, buf)
        FfiConverterString.write(value.`icon`, buf)
        FfiConverterSequenceString.write(value.`permissionIds`, buf)
    }
}
