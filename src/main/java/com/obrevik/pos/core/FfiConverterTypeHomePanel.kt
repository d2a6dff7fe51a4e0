/*
 * Converts a HomePanel record to and from a ByteBuffer by handing each of its sixteen fields to
 * the converter for that field's type. read builds the record from values taken one after another,
 * write emits the same fields in the same sequence, and allocationSize adds up their encoded sizes
 * so a buffer can be sized before write fills it. All three methods must list the fields in one
 * identical order, because read assigns values purely by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomePanel : FfiConverterRustBuffer<HomePanel> {
    /**
     * Kotlin evaluates these arguments left to right, so each read consumes the bytes that follow
     * the previous one. Their order must match both HomePanel's constructor parameters and the
     * write sequence below. Since several neighbouring fields share a converter (four Strings, two
     * Booleans, two Longs), a swap would not raise an error but would silently put values in the
     * wrong fields.
     */
    override fun read(buf: ByteBuffer): HomePanel = HomePanel(
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterSequenceTypeHomeBranch.read(buf),
        FfiConverterSequenceTypeHomeDay.read(buf),
        FfiConverterOptionalTypeHomeWave.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterSequenceTypeHomeNotice.read(buf),
        FfiConverterSequenceTypeHomeStockLine.read(buf),
        FfiConverterSequenceTypeHomeBar.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * Each term must mirror one write call, one for one, so that the sum equals the number of
     * bytes write produces for this value.
     */
    override fun allocationSize(value: HomePanel) = (
        FfiConverterString.allocationSize(value.`panel`) +
        FfiConverterBoolean.allocationSize(value.`failed`) +
        FfiConverterString.allocationSize(value.`figure`) +
        FfiConverterString.allocationSize(value.`sub`) +
        FfiConverterLong.allocationSize(value.`sales`) +
        FfiConverterSequenceTypeHomeBranch.allocationSize(value.`branches`) +
        FfiConverterSequenceTypeHomeDay.allocationSize(value.`days`) +
        FfiConverterOptionalTypeHomeWave.allocationSize(value.`wave`) +
        FfiConverterLong.allocationSize(value.`total`) +
        FfiConverterSequenceTypeHomeNotice.allocationSize(value.`notices`) +
        FfiConverterSequenceTypeHomeStockLine.allocationSize(value.`stock`) +
        FfiConverterSequenceTypeHomeBar.allocationSize(value.`items`) +
        FfiConverterString.allocationSize(value.`more`) +
        FfiConverterOptionalString.allocationSize(value.`report`) +
        FfiConverterBoolean.allocationSize(value.`canOrder`) +
        FfiConverterString.allocationSize(value.`emptyKey`)
    )

    /**
     * The sequence here is the encoding itself: the first String is panel, then failed, and so on
     * down to emptyKey, exactly as read expects them back.
     */
    override fun write(value: HomePanel, buf: ByteBuffer) {
        FfiConverterString.write(value.`panel`, buf)
        FfiConverterBoolean.write(value.`failed`, buf)
        FfiConverterString.write(value.`figure`, buf)
        FfiConverterString.write(value.`sub`, buf)
        FfiConverterLong.write(value.`sales`, buf)
        FfiConverterSequenceTypeHomeBranch.write(value.`branches`, buf)
        FfiConverterSequenceTypeHomeDay.write(value.`days`, buf)
        FfiConverterOptionalTypeHomeWave.write(value.`wave`, buf)
        FfiConverterLong.write(value.`total`, buf)
        FfiConverterSequenceTypeHomeNotice.write(value.`notices`, buf)
        FfiConverterSequenceTypeHomeStockLine.write(value.`stock`, buf)
        FfiConverterSequenceTypeHomeBar.write(value.`items`, buf)
        FfiConverterString.write(value.`more`, buf)
        FfiConverterOptionalString.write(value.`report`, buf)
        FfiConverterBoolean.write(value.`canOrder`, buf)
        FfiConverterString.write(value.`emptyKey`, buf)
    }
}
