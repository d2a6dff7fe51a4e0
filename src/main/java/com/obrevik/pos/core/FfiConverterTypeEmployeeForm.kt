/*
 * Converts an EmployeeForm to and from a ByteBuffer as a flat run of twenty-two encoded values,
 * with no tags, in one fixed order shared by read, write and allocationSize. Scalars use the Long,
 * Boolean and String converters, and lists go through per-type sequence converters. fields is
 * handed to FfiConverterTypeEmployeeFields, so its nineteen values are embedded inline as the
 * second item. Any change to the EmployeeFields layout therefore changes this layout too, and both
 * ends of the buffer must agree on it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeForm : FfiConverterRustBuffer<EmployeeForm> {
    override fun read(buf: ByteBuffer): EmployeeForm {
        // Reads run strictly in constructor-parameter order. Six of the values are Booleans and
        // two are Longs, so swapping two values of the same type, such as stepAt and stepReached,
        // compiles but silently exchanges them.
        return EmployeeForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeEmployeeFields.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeLabelledChoice.read(buf),
            FfiConverterSequenceTypeLanguageChoice.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeEmployeeRole.read(buf),
            FfiConverterSequenceTypeEmployeeBranch.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeEmployeePart.read(buf),
            FfiConverterSequenceTypeEmployeeGroup.read(buf),
            FfiConverterSequenceTypeEmployeeReport.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeFieldError.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Counts the whole nested EmployeeFields size through its own converter, so the total equals
     * exactly what write emits, nested part included.
     */
    override fun allocationSize(value: EmployeeForm) =
        (
            FfiConverterOptionalLong.allocationSize(value.personId) +
            FfiConverterTypeEmployeeFields.allocationSize(value.fields) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterSequenceTypeLabelledChoice.allocationSize(value.genders) +
            FfiConverterSequenceTypeLanguageChoice.allocationSize(value.languages) +
            FfiConverterBoolean.allocationSize(value.locked) +
            FfiConverterBoolean.allocationSize(value.support) +
            FfiConverterString.allocationSize(value.firstName) +
            FfiConverterOptionalString.allocationSize(value.role) +
            FfiConverterSequenceTypeEmployeeRole.allocationSize(value.roles) +
            FfiConverterSequenceTypeEmployeeBranch.allocationSize(value.branches) +
            FfiConverterBoolean.allocationSize(value.mixed) +
            FfiConverterSequenceTypeEmployeePart.allocationSize(value.parts) +
            FfiConverterSequenceTypeEmployeeGroup.allocationSize(value.groups) +
            FfiConverterSequenceTypeEmployeeReport.allocationSize(value.reports) +
            FfiConverterBoolean.allocationSize(value.notHeld) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.errors) +
            FfiConverterSequenceString.allocationSize(value.steps) +
            FfiConverterLong.allocationSize(value.stepAt) +
            FfiConverterLong.allocationSize(value.stepReached) +
            FfiConverterBoolean.allocationSize(value.permissionsReadOnly) +
            FfiConverterBoolean.allocationSize(value.roleOnly)
        )

    override fun write(value: EmployeeForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.personId, buf)
        // Delegates to the nested converter, which writes all nineteen EmployeeFields values at
        // this point, before username follows.
        FfiConverterTypeEmployeeFields.write(value.fields, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterSequenceTypeLabelledChoice.write(value.genders, buf)
        FfiConverterSequenceTypeLanguageChoice.write(value.languages, buf)
        FfiConverterBoolean.write(value.locked, buf)
        FfiConverterBoolean.write(value.support, buf)
        // firstName and username are encoded as separate top-level strings, apart from the entries
        // of the same name inside fields, so each must be set on its own.
        FfiConverterString.write(value.firstName, buf)
        FfiConverterOptionalString.write(value.role, buf)
        FfiConverterSequenceTypeEmployeeRole.write(value.roles, buf)
        FfiConverterSequenceTypeEmployeeBranch.write(value.branches, buf)
        FfiConverterBoolean.write(value.mixed, buf)
        FfiConverterSequenceTypeEmployeePart.write(value.parts, buf)
        FfiConverterSequenceTypeEmployeeGroup.write(value.groups, buf)
        FfiConverterSequenceTypeEmployeeReport.write(value.reports, buf)
        FfiConverterBoolean.write(value.notHeld, buf)
        FfiConverterSequenceTypeFieldError.write(value.errors, buf)
        FfiConverterSequenceString.write(value.steps, buf)
        // stepAt and stepReached are written as two adjacent Longs in this order, and read takes
        // them back from the same positions.
        FfiConverterLong.write(value.stepAt, buf)
        FfiConverterLong.write(value.stepReached, buf)
        FfiConverterBoolean.write(value.permissionsReadOnly, buf)
        FfiConverterBoolean.write(value.roleOnly, buf)
    }
}
