package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeSaved : FfiConverterRustBuffer<EmployeeSaved> {
    /**
     * A four-byte Int tag comes first: 1 for Saved, 2 for Refused. Any other value throws, because
     * the fields after it can't be known or sized.
     */
    override fun read(buf: ByteBuffer): EmployeeSaved =
        when (buf.getInt()) {
            1 -> EmployeeSaved.Saved(
                    FfiConverterLong.read(buf),
                    FfiConverterTypeToast.read(buf),
                    FfiConverterBoolean.read(buf),
                    FfiConverterString.read(buf),
                    FfiConverterString.read(buf),
                    )
            // Only Refused's toast is optional; Saved always carries one.
            2 -> EmployeeSaved.Refused(
                    FfiConverterTypeEmployeeForm.read(buf),
                    FfiConverterOptionalTypeToast.read(buf),
                    )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }

    /**
     * The 4UL counts the variant tag. For example, Refused needs those 4 bytes plus whatever its
     * form and optional toast take.
     */
    override fun allocationSize(value: EmployeeSaved) = when(value) {
        is EmployeeSaved.Saved -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.`personId`)
            + FfiConverterTypeToast.allocationSize(value.`toast`)
            + FfiConverterBoolean.allocationSize(value.`offline`)
            + FfiConverterString.allocationSize(value.`name`)
            + FfiConverterString.allocationSize(value.`username`)
        )
        is EmployeeSaved.Refused -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeEmployeeForm.allocationSize(value.`form`)
            + FfiConverterOptionalTypeToast.allocationSize(value.`toast`)
        )
    }

    override fun write(value: EmployeeSaved, buf: ByteBuffer) {
        when(value) {
            is EmployeeSaved.Saved -> {
                // These tag numbers must match the ones read expects. Writing any other number
                // makes read throw or decode the wrong variant.
                buf.putInt(1)
                FfiConverterLong.write(value.`personId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                FfiConverterBoolean.write(value.`offline`, buf)
                FfiConverterString.write(value.`name`, buf)
                FfiConverterString.write(value.`username`, buf)
            }
            is EmployeeSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeEmployeeForm.write(value.`form`, buf)
                FfiConverterOptionalTypeToast.write(value.`toast`, buf)
            }
        }.let { /* this makes the `when` an expression which will fail to compile if new variants are added */ }
    }
}
