/*
 * Converts a CashupsScreen to and from a byte buffer by passing each of its ten fields to that
 * field's own converter. read, allocationSize and write all visit the fields in one order:
 * columns, pageSize, filters, dateRanges, today, currencySymbol, then four flags. No names or tags
 * are stored, so a field is known only by its position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCashupsScreen: FfiConverterRustBuffer<CashupsScreen> {
    /**
     * The arguments are positional and must match both the constructor's parameter order and the
     * order write uses; swapping two String or Boolean reads would still run but would mix up the
     * values.
     */
    override fun read(buf: ByteBuffer): CashupsScreen {
        return CashupsScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeListFilter.read(buf),
            FfiConverterSequenceTypeDateRange.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Sums each field's encoded size so the buffer can be sized before write fills it; the total
     * grows with the number of columns, filters and date ranges.
     */
    override fun allocationSize(value: CashupsScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`pageSize`) +
            FfiConverterSequenceTypeListFilter.allocationSize(value.`filters`) +
            FfiConverterSequenceTypeDateRange.allocationSize(value.`dateRanges`) +
            FfiConverterString.allocationSize(value.`today`) +
            FfiConverterString.allocationSize(value.`currencySymbol`) +
            FfiConverterBoolean.allocationSize(value.`currencyAfter`) +
            FfiConverterBoolean.allocationSize(value.`corrects`) +
            FfiConverterBoolean.allocationSize(value.`canXReading`) +
            FfiConverterBoolean.allocationSize(value.`canZReading`)
    )

    override fun write(value: CashupsScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
        FfiConverterLong.write(value.`pageSize`, buf)
        FfiConverterSequenceTypeListFilter.write(value.`filters`, buf)
        FfiConverterSequenceTypeDateRange.write(value.`dateRanges`, buf)
        FfiConverterString.write(value.`today`, buf)
        FfiConverterString.write(value.`currencySymbol`, buf)
        FfiConverterBoolean.write(value.`currencyAfter`, buf)
        FfiConverterBoolean.write(value.`corrects`, buf)
        FfiConverterBoolean.write(value.`canXReading`, buf)
        FfiConverterBoolean.write(value.`canZReading`, buf)
    }
}
