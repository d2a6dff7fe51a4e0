/*
 * Encodes an EmployeeGroup as three strings (group, titleKey and icon) followed by its switches
 * list, which FfiConverterSequenceTypeEmployeeSwitch handles. read, write and allocationSize
 * follow this same order, so the three strings are told apart only by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeGroup : FfiConverterRustBuffer<EmployeeGroup> {
    override fun read(buf: ByteBuffer): EmployeeGroup {
        return EmployeeGroup(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeEmployeeSwitch.read(buf),
        )
    }

    /**
     * The size sums the four parts exactly as write emits them.
     */
    override fun allocationSize(value: EmployeeGroup) =
        (
            FfiConverterString.allocationSize(value.group) +
            FfiConverterString.allocationSize(value.titleKey) +
            FfiConverterString.allocationSize(value.icon) +
            FfiConverterSequenceTypeEmployeeSwitch.allocationSize(value.switches)
        )

    override fun write(value: EmployeeGroup, buf: ByteBuffer) {
        FfiConverterString.write(value.group, buf)
        FfiConverterString.write(value.titleKey, buf)
        FfiConverterString.write(value.icon, buf)
        FfiConverterSequenceTypeEmployeeSwitch.write(value.switches, buf)
    }
}
