/*
 * Converts an EmployeesList page of results to and from a flat ByteBuffer, one field after another
 * with no names or tags between them. read decodes each field with its own converter and passes
 * the values to the constructor by position. write emits the same fields in the same sequence, and
 * allocationSize sums the per-field sizes so a buffer can be sized before write fills it. The
 * object holds no state, and it stays correct only while the three field sequences match each
 * other and the layout on the other side of the buffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeesList : FfiConverterRustBuffer<EmployeesList> {
    override fun read(buf: ByteBuffer): EmployeesList {
        // Each read maps to a constructor parameter by position alone, so this order must track
        // both the constructor and write. Swapping two Long reads, such as limit and offset, would
        // still decode without error but hand each value to the other field.
        return EmployeesList(
            FfiConverterSequenceTypeEmployeeListRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterBoolean.read(buf),
            )
    }

    override fun allocationSize(value: EmployeesList) = (
            FfiConverterSequenceTypeEmployeeListRow.allocationSize(value.rows) +
            FfiConverterLong.allocationSize(value.total) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterBoolean.allocationSize(value.sorted) +
            FfiConverterString.allocationSize(value.search) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterLong.allocationSize(value.page) +
            FfiConverterLong.allocationSize(value.pages) +
            FfiConverterSequenceLong.allocationSize(value.pageLinks) +
            FfiConverterSequenceLong.allocationSize(value.pageSizes) +
            FfiConverterBoolean.allocationSize(value.narrowed)
    )

    override fun write(value: EmployeesList, buf: ByteBuffer) {
            FfiConverterSequenceTypeEmployeeListRow.write(value.rows, buf)
            FfiConverterLong.write(value.total, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterBoolean.write(value.sorted, buf)
            FfiConverterString.write(value.search, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
            FfiConverterLong.write(value.page, buf)
            FfiConverterLong.write(value.pages, buf)
            FfiConverterSequenceLong.write(value.pageLinks, buf)
            FfiConverterSequenceLong.write(value.pageSizes, buf)
            FfiConverterBoolean.write(value.narrowed, buf)
    }
}
