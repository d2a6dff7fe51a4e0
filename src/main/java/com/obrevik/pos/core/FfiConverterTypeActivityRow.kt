/*
 * Converts an ActivityRow, a 21-field log entry, to and from a byte buffer. Each field goes
 * through the converter for its type: longs for ids, strings for text, and optional converters for
 * saleId, receivingId, beforeJson and afterJson, which may be null. read, allocationSize and write
 * must list the fields in one shared order. Adding, removing or reordering a field in only one of
 * them shifts every later field in the buffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeActivityRow: FfiConverterRustBuffer<ActivityRow> {
    override fun read(buf: ByteBuffer): ActivityRow {
        // Reads are positional: the two OptionalLong reads fill saleId and receivingId, and the
        // last two OptionalString reads fill beforeJson and afterJson. A null in any of these is
        // encoded by the optional converter itself, so no extra check is needed here.
        return ActivityRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The size is the sum over all 21 fields, so string and optional fields contribute whatever
     * their converters report for the current value. The total therefore varies from row to row.
     */
    override fun allocationSize(value: ActivityRow) = (
            FfiConverterLong.allocationSize(value.activityId) +
            FfiConverterString.allocationSize(value.at) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.person) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterString.allocationSize(value.action) +
            FfiConverterString.allocationSize(value.actionKey) +
            FfiConverterString.allocationSize(value.`group`) +
            FfiConverterString.allocationSize(value.recordTable) +
            FfiConverterString.allocationSize(value.recordId) +
            FfiConverterString.allocationSize(value.record) +
            FfiConverterOptionalLong.allocationSize(value.saleId) +
            FfiConverterOptionalLong.allocationSize(value.receivingId) +
            FfiConverterString.allocationSize(value.summary) +
            FfiConverterString.allocationSize(value.ip) +
            FfiConverterString.allocationSize(value.device) +
            FfiConverterString.allocationSize(value.deviceRaw) +
            FfiConverterString.allocationSize(value.machine) +
            FfiConverterOptionalString.allocationSize(value.beforeJson) +
            FfiConverterOptionalString.allocationSize(value.afterJson)
    )

    /**
     * `when` is written in backticks because it is a Kotlin keyword. The emit order here must
     * match the argument order in read, including personId coming after the two time strings.
     */
    override fun write(value: ActivityRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.activityId, buf)
        FfiConverterString.write(value.at, buf)
        FfiConverterString.write(value.`when`, buf)
        FfiConverterLong.write(value.personId, buf)
        FfiConverterString.write(value.person, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.action, buf)
        FfiConverterString.write(value.actionKey, buf)
        FfiConverterString.write(value.`group`, buf)
        FfiConverterString.write(value.recordTable, buf)
        FfiConverterString.write(value.recordId, buf)
        FfiConverterString.write(value.record, buf)
        FfiConverterOptionalLong.write(value.saleId, buf)
        FfiConverterOptionalLong.write(value.receivingId, buf)
        FfiConverterString.write(value.summary, buf)
        FfiConverterString.write(value.ip, buf)
        FfiConverterString.write(value.device, buf)
        FfiConverterString.write(value.deviceRaw, buf)
        FfiConverterString.write(value.machine, buf)
        FfiConverterOptionalString.write(value.beforeJson, buf)
        FfiConverterOptionalString.write(value.afterJson, buf)
    }
}
