/*
 * Serializes a StockMove record of eleven fields to and from a ByteBuffer. Each field goes to its
 * converter in one fixed order that read, allocationSize and write share. Most fields are strings
 * or longs. The last field, reference, goes through FfiConverterOptionalTypeMoveReference, so a
 * move may come with or without a reference.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeStockMove: FfiConverterRustBuffer<StockMove> {
    /**
     * The constructor takes these values by position. If two of the Long reads were swapped, for
     * example, the whoId value would silently land in change, and every later field would still
     * read without error.
     */
    override fun read(buf: ByteBuffer): StockMove {
        return StockMove(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeMoveReference.read(buf),
        )
    }

    /**
     * Each of the eleven fields is counted, including reference, which is passed to its optional
     * converter even when it is null.
     */
    override fun allocationSize(value: StockMove) = (
            FfiConverterString.allocationSize(value.`at`) +
            FfiConverterString.allocationSize(value.`timeText`) +
            FfiConverterLong.allocationSize(value.`change`) +
            FfiConverterString.allocationSize(value.`changeText`) +
            FfiConverterString.allocationSize(value.`direction`) +
            FfiConverterString.allocationSize(value.`who`) +
            FfiConverterLong.allocationSize(value.`whoId`) +
            FfiConverterString.allocationSize(value.`initials`) +
            FfiConverterLong.allocationSize(value.`hue`) +
            FfiConverterString.allocationSize(value.`remark`) +
            FfiConverterOptionalTypeMoveReference.allocationSize(value.`reference`)
    )

    override fun write(value: StockMove, buf: ByteBuffer) {
            FfiConverterString.write(value.`at`, buf)
            FfiConverterString.write(value.`timeText`, buf)
            FfiConverterLong.write(value.`change`, buf)
            FfiConverterString.write(value.`changeText`, buf)
            FfiConverterString.write(value.`direction`, buf)
            FfiConverterString.write(value.`who`, buf)
            FfiConverterLong.write(value.`whoId`, buf)
            FfiConverterString.write(value.`initials`, buf)
            FfiConverterLong.write(value.`hue`, buf)
            FfiConverterString.write(value.`remark`, buf)
            FfiConverterOptionalTypeMoveReference.write(value.`reference`, buf)
    }
}
