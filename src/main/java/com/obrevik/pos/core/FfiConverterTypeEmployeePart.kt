/*
 * Encodes an EmployeePart as the moduleId and labelKey strings, the shown Boolean, then the boxes
 * list through FfiConverterSequenceTypeEmployeeBranchBox. read rebuilds the record positionally in
 * the order write emits it, and allocationSize sums the same four sizes, so all three must be
 * changed together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeePart : FfiConverterRustBuffer<EmployeePart> {
    override fun read(buf: ByteBuffer): EmployeePart {
        return EmployeePart(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeEmployeeBranchBox.read(buf),
        )
    }

    override fun allocationSize(value: EmployeePart) =
        (
            FfiConverterString.allocationSize(value.moduleId) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterBoolean.allocationSize(value.shown) +
            FfiConverterSequenceTypeEmployeeBranchBox.allocationSize(value.boxes)
        )

    override fun write(value: EmployeePart, buf: ByteBuffer) {
        FfiConverterString.write(value.moduleId, buf)
        FfiConverterString.write(value.labelKey, buf)
        // shown sits between the strings and the list, so read takes it back as the third value.
        FfiConverterBoolean.write(value.shown, buf)
        FfiConverterSequenceTypeEmployeeBranchBox.write(value.boxes, buf)
    }
}
