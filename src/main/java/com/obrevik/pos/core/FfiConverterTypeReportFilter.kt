/*
 * Serializes a ReportFilter as name, labelKey, choices and value, and rebuilds it by reading those
 * four fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportFilter: FfiConverterRustBuffer<ReportFilter> {
    override fun read(buf: ByteBuffer): ReportFilter {
        return ReportFilter(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeReportChoice.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReportFilter) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterSequenceTypeReportChoice.allocationSize(value.choices) +
            FfiConverterString.allocationSize(value.value)
    )

    /**
     * Must stay in step with read and allocationSize, because the choices sequence sits between
     * labelKey and value and its encoded length decides where value begins.
     */
    override fun write(value: ReportFilter, buf: ByteBuffer) {
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.labelKey, buf)
            FfiConverterSequenceTypeReportChoice.write(value.choices, buf)
            FfiConverterString.write(value.`value`, buf)
    }
}
