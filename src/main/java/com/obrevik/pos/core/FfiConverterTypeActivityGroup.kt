/*
 * Writes and reads an ActivityGroup as two consecutive length-prefixed strings, group then
 * labelKey.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeActivityGroup: FfiConverterRustBuffer<ActivityGroup> {
    // group comes before labelKey, as in the record.
    override fun read(buf: ByteBuffer): ActivityGroup {
        return ActivityGroup(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Both strings are bounded at 4 plus 3 bytes per UTF-16 unit, so group "sales" with labelKey
     * "sold" counts 19 + 16 = 35.
     */
    override fun allocationSize(value: ActivityGroup) = (
            FfiConverterString.allocationSize(value.group) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    override fun write(value: ActivityGroup, buf: ByteBuffer) {
        FfiConverterString.write(value.group, buf)
        FfiConverterString.write(value.labelKey, buf)
    }
}
