/*
 * Encodes an ActivityLogQuery as nine fields: seven strings, with the two Longs, limit and offset,
 * in fourth and fifth place. The same sequence holds across read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Fields in record order; the defaults only matter on the Kotlin side.
 */
public object FfiConverterTypeActivityLogQuery: FfiConverterRustBuffer<ActivityLogQuery> {
    override fun read(buf: ByteBuffer): ActivityLogQuery {
        // The arguments are positional: the first three reads are search, sort and order, and the
        // last four are startDate, endDate, person and group.
        return ActivityLogQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * A 10-character search is counted as 4 + 30 = 34 bytes, even if it encodes to fewer.
     */
    override fun allocationSize(value: ActivityLogQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset) +
            FfiConverterString.allocationSize(value.startDate) +
            FfiConverterString.allocationSize(value.endDate) +
            FfiConverterString.allocationSize(value.person) +
            FfiConverterString.allocationSize(value.group)
    )

    override fun write(value: ActivityLogQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.search, buf)
        FfiConverterString.write(value.sort, buf)
        FfiConverterString.write(value.order, buf)
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
        FfiConverterString.write(value.startDate, buf)
        FfiConverterString.write(value.endDate, buf)
        // person travels as a plain String here, unlike the optional Long in ActivityLogList.
        FfiConverterString.write(value.person, buf)
        FfiConverterString.write(value.group, buf)
    }
}
