/*
 * Converts an EmployeeFields record to and from a ByteBuffer by encoding its nineteen values one
 * after another, with no separators or tags. read, write and allocationSize each visit the same
 * values in the same order: sixteen optional strings, then a string sequence, an optional string
 * and a final string sequence. The byte layout is set only by this order, so all three methods
 * must change together whenever a field is added, removed or moved.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeFields : FfiConverterRustBuffer<EmployeeFields> {
    override fun read(buf: ByteBuffer): EmployeeFields {
        // The values are passed positionally, so the k-th read must match both the k-th
        // constructor parameter of EmployeeFields and the k-th write below. Because most of them
        // are optional strings, a wrong order still compiles and only shows up as values landing
        // in the wrong fields.
        return EmployeeFields(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    /**
     * Sums the encoded size of each value using the same per-type converter that write uses, so
     * the result matches the bytes write puts into the buffer. A field written below but left out
     * here would make the buffer too small.
     */
    override fun allocationSize(value: EmployeeFields) =
        (
            FfiConverterOptionalString.allocationSize(value.firstName) +
            FfiConverterOptionalString.allocationSize(value.lastName) +
            FfiConverterOptionalString.allocationSize(value.gender) +
            FfiConverterOptionalString.allocationSize(value.email) +
            FfiConverterOptionalString.allocationSize(value.phoneNumber) +
            FfiConverterOptionalString.allocationSize(value.address1) +
            FfiConverterOptionalString.allocationSize(value.address2) +
            FfiConverterOptionalString.allocationSize(value.city) +
            FfiConverterOptionalString.allocationSize(value.state) +
            FfiConverterOptionalString.allocationSize(value.zip) +
            FfiConverterOptionalString.allocationSize(value.country) +
            FfiConverterOptionalString.allocationSize(value.comments) +
            FfiConverterOptionalString.allocationSize(value.username) +
            FfiConverterOptionalString.allocationSize(value.password) +
            FfiConverterOptionalString.allocationSize(value.repeatPassword) +
            FfiConverterOptionalString.allocationSize(value.language) +
            FfiConverterSequenceString.allocationSize(value.grants) +
            FfiConverterOptionalString.allocationSize(value.branchesMode) +
            FfiConverterSequenceString.allocationSize(value.branches)
        )

    override fun write(value: EmployeeFields, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.firstName, buf)
        FfiConverterOptionalString.write(value.lastName, buf)
        FfiConverterOptionalString.write(value.gender, buf)
        FfiConverterOptionalString.write(value.email, buf)
        FfiConverterOptionalString.write(value.phoneNumber, buf)
        FfiConverterOptionalString.write(value.address1, buf)
        FfiConverterOptionalString.write(value.address2, buf)
        FfiConverterOptionalString.write(value.city, buf)
        FfiConverterOptionalString.write(value.state, buf)
        FfiConverterOptionalString.write(value.zip, buf)
        FfiConverterOptionalString.write(value.country, buf)
        FfiConverterOptionalString.write(value.comments, buf)
        FfiConverterOptionalString.write(value.username, buf)
        FfiConverterOptionalString.write(value.password, buf)
        FfiConverterOptionalString.write(value.repeatPassword, buf)
        FfiConverterOptionalString.write(value.language, buf)
        // grants and branches are the only sequences in this record. branchesMode sits between
        // them and is read back as the eighteenth value, so inserting a field before it shifts
        // every later read.
        FfiConverterSequenceString.write(value.grants, buf)
        FfiConverterOptionalString.write(value.branchesMode, buf)
        FfiConverterSequenceString.write(value.branches, buf)
    }
}
