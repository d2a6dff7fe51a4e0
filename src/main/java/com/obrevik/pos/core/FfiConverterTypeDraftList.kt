/*
 * Encodes a DraftList as the tab string, a sequence of DraftCount entries, a sequence of DraftRow
 * entries and the canApprove flag, in that order. The two sequence converters deal with their own
 * element types, so this object only fixes the field order and adds up their sizes for
 * allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftList: FfiConverterRustBuffer<DraftList> {
    override fun read(buf: ByteBuffer): DraftList {
        return DraftList(
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeDraftCount.read(buf),
            FfiConverterSequenceTypeDraftRow.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: DraftList) = (
            FfiConverterString.allocationSize(value.`tab`) +
            FfiConverterSequenceTypeDraftCount.allocationSize(value.`counts`) +
            FfiConverterSequenceTypeDraftRow.allocationSize(value.`rows`) +
            FfiConverterBoolean.allocationSize(value.`canApprove`)
    )

    override fun write(value: DraftList, buf: ByteBuffer) {
        FfiConverterString.write(value.`tab`, buf)
        FfiConverterSequenceTypeDraftCount.write(value.`counts`, buf)
        FfiConverterSequenceTypeDraftRow.write(value.`rows`, buf)
        FfiConverterBoolean.write(value.`canApprove`, buf)
    }
}
