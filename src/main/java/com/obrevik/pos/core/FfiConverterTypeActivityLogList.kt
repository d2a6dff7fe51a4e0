/*
 * Moves one activity log page through the Rust buffer as a single record: its rows, plus its
 * sorting, search, paging, date range, person and group state. read, allocationSize and write walk
 * the fields in one shared sequence, each delegating to the converter for that field's type, with
 * nested list converters for the rows and the groups. No field names travel in the bytes, so a
 * field that is added, removed or moved must be changed in all three methods at once.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Eighteen fields in record order; the two Long lists and the optional person are told apart by position.
 */
public object FfiConverterTypeActivityLogList: FfiConverterRustBuffer<ActivityLogList> {
    override fun read(buf: ByteBuffer): ActivityLogList {
        // The constructor arguments here are positional, so each read is bound to a field only by
        // its place: rows first, narrowed eighteenth.
        return ActivityLogList(
            FfiConverterSequenceTypeActivityRow.read(buf),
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
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeActivityGroup.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Each term matches one write below; the String terms are upper bounds of 4 bytes plus 3 per
     * UTF-16 unit.
     */
    override fun allocationSize(value: ActivityLogList) = (
            FfiConverterSequenceTypeActivityRow.allocationSize(value.rows) +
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
            FfiConverterString.allocationSize(value.startDate) +
            FfiConverterString.allocationSize(value.endDate) +
            FfiConverterOptionalLong.allocationSize(value.person) +
            FfiConverterString.allocationSize(value.group) +
            FfiConverterSequenceTypeActivityGroup.allocationSize(value.groups) +
            FfiConverterBoolean.allocationSize(value.narrowed)
    )

    override fun write(value: ActivityLogList, buf: ByteBuffer) {
        FfiConverterSequenceTypeActivityRow.write(value.rows, buf)
        FfiConverterLong.write(value.total, buf)
        FfiConverterString.write(value.sort, buf)
        FfiConverterString.write(value.order, buf)
        FfiConverterBoolean.write(value.sorted, buf)
        FfiConverterString.write(value.search, buf)
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
        FfiConverterLong.write(value.page, buf)
        FfiConverterLong.write(value.pages, buf)
        // pageLinks and pageSizes share a type, so exchanging these two lines would still decode,
        // only with the two lists swapped.
        FfiConverterSequenceLong.write(value.pageLinks, buf)
        FfiConverterSequenceLong.write(value.pageSizes, buf)
        FfiConverterString.write(value.startDate, buf)
        FfiConverterString.write(value.endDate, buf)
        // person is an optional Long here, while ActivityLogQuery carries person as a String.
        FfiConverterOptionalLong.write(value.person, buf)
        FfiConverterString.write(value.group, buf)
        FfiConverterSequenceTypeActivityGroup.write(value.groups, buf)
        FfiConverterBoolean.write(value.narrowed, buf)
    }
}
