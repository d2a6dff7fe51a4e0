/*
 * Moves a ReportStat through a ByteBuffer as three required strings (key, labelKey, value)
 * followed by three optional ones (afterTax, afterExpenses, expensesText). read, allocationSize
 * and write all keep that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportStat: FfiConverterRustBuffer<ReportStat> {
    override fun read(buf: ByteBuffer): ReportStat {
        // The optional strings are also matched by position, so swapping afterTax and
        // afterExpenses in either read or write would go unnoticed by the compiler.
        return ReportStat(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ReportStat) = (
            FfiConverterString.allocationSize(value.key) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterString.allocationSize(value.value) +
            FfiConverterOptionalString.allocationSize(value.afterTax) +
            FfiConverterOptionalString.allocationSize(value.afterExpenses) +
            FfiConverterOptionalString.allocationSize(value.expensesText)
    )

    override fun write(value: ReportStat, buf: ByteBuffer) {
            FfiConverterString.write(value.key, buf)
            FfiConverterString.write(value.labelKey, buf)
            FfiConverterString.write(value.value, buf)
            FfiConverterOptionalString.write(value.afterTax, buf)
            FfiConverterOptionalString.write(value.afterExpenses, buf)
            FfiConverterOptionalString.write(value.expensesText, buf)
    }
}
