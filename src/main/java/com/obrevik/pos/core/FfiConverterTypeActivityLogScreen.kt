/*
 * Converts an ActivityLogScreen record to and from a byte buffer by handing each of its eight
 * fields to that field's own converter. read, allocationSize and write all visit the fields in the
 * same order: columns, people, groups, date ranges, today, page size, ready flag, date format.
 * Because of this, a buffer filled by write decodes field for field through read.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeActivityLogScreen: FfiConverterRustBuffer<ActivityLogScreen> {
    override fun read(buf: ByteBuffer): ActivityLogScreen {
        // Arguments are positional, so each read must fill the constructor slot of the field that
        // write emits at the same step. Swapping the two string reads would still compile but
        // would exchange today and dateFormat.
        return ActivityLogScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterSequenceTypeActivityPerson.read(buf),
            FfiConverterSequenceTypeActivityGroup.read(buf),
            FfiConverterSequenceTypeDateRange.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Adds up the encoded size of every field so a buffer can be sized before write runs. Each
     * term must match exactly what write emits.
     */
    override fun allocationSize(value: ActivityLogScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
            FfiConverterSequenceTypeActivityPerson.allocationSize(value.people) +
            FfiConverterSequenceTypeActivityGroup.allocationSize(value.groups) +
            FfiConverterSequenceTypeDateRange.allocationSize(value.dateRanges) +
            FfiConverterString.allocationSize(value.today) +
            FfiConverterLong.allocationSize(value.pageSize) +
            FfiConverterBoolean.allocationSize(value.ready) +
            FfiConverterString.allocationSize(value.dateFormat)
    )

    override fun write(value: ActivityLogScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.columns, buf)
        FfiConverterSequenceTypeActivityPerson.write(value.people, buf)
        FfiConverterSequenceTypeActivityGroup.write(value.groups, buf)
        FfiConverterSequenceTypeDateRange.write(value.dateRanges, buf)
        FfiConverterString.write(value.today, buf)
        FfiConverterLong.write(value.pageSize, buf)
        FfiConverterBoolean.write(value.ready, buf)
        FfiConverterString.write(value.dateFormat, buf)
    }
}
