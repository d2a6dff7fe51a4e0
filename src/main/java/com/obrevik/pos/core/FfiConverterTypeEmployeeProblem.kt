/*
 * Converts EmployeeProblem records to and from a flat byte buffer as four strings followed by a
 * sequence of strings. read, allocationSize and write all go through the fields in the same order:
 * field, step, after, key, args.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeProblem: FfiConverterRustBuffer<EmployeeProblem> {
    override fun read(buf: ByteBuffer): EmployeeProblem {
        // Values are decoded by position and passed to the constructor in argument order, so
        // changing the order of the reads or of the constructor parameters puts the strings in the
        // wrong fields.
        return EmployeeProblem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: EmployeeProblem) = (
            FfiConverterString.allocationSize(value.`field`) +
            FfiConverterString.allocationSize(value.`step`) +
            FfiConverterString.allocationSize(value.`after`) +
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceString.allocationSize(value.`args`)
    )

    override fun write(value: EmployeeProblem, buf: ByteBuffer) {
        FfiConverterString.write(value.`field`, buf)
        FfiConverterString.write(value.`step`, buf)
        FfiConverterString.write(value.`after`, buf)
        FfiConverterString.write(value.`key`, buf)
        FfiConverterSequenceString.write(value.`args`, buf)
    }
}
