/*
 * Converts an EmployeesScreen, with its list columns, page size and two flags, to and from a
 * ByteBuffer. The column sequence comes first and the two Booleans last, in read, write and
 * allocationSize alike.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeesScreen : FfiConverterRustBuffer<EmployeesScreen> {
    override fun read(buf: ByteBuffer): EmployeesScreen {
        return EmployeesScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            )
    }

    /**
     * The size is the column sequence's own size plus the fixed widths of one Long and two
     * Booleans, so only the columns make it vary from one value to the next.
     */
    override fun allocationSize(value: EmployeesScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
            FfiConverterLong.allocationSize(value.pageSize) +
            FfiConverterBoolean.allocationSize(value.onlineOnly) +
            FfiConverterBoolean.allocationSize(value.online)
    )

    override fun write(value: EmployeesScreen, buf: ByteBuffer) {
            FfiConverterSequenceTypeListColumn.write(value.columns, buf)
            FfiConverterLong.write(value.pageSize, buf)
            FfiConverterBoolean.write(value.onlineOnly, buf)
            FfiConverterBoolean.write(value.online, buf)
    }
}
