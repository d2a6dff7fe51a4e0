/*
 * Encodes a ReasonGroup as the way and labelKey strings followed by its list of ReasonChoice
 * entries. The list is handed to the sequence converter for ReasonChoice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReasonGroup: FfiConverterRustBuffer<ReasonGroup> {
    override fun read(buf: ByteBuffer): ReasonGroup {
        return ReasonGroup(
            way = FfiConverterString.read(buf),
            labelKey = FfiConverterString.read(buf),
            reasons = FfiConverterSequenceTypeReasonChoice.read(buf),
        )
    }

    override fun allocationSize(value: ReasonGroup) = (
            FfiConverterString.allocationSize(value.way) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterSequenceTypeReasonChoice.allocationSize(value.reasons)
    )

    override fun write(value: ReasonGroup, buf: ByteBuffer) {
            FfiConverterString.write(value.way, buf)
            FfiConverterString.write(value.labelKey, buf)
            // The reasons list goes last, matching read, so the two strings always sit at the
            // front of an encoded group.
            FfiConverterSequenceTypeReasonChoice.write(value.reasons, buf)
    }
}
