/*
 * Moves a HomeScreen record through a ByteBuffer in a fixed thirteen-field order shared by read,
 * write and allocationSize. Each field goes through the converter for its declared type: a list of
 * strings, three tile lists, three optional unsigned ints, booleans, a checklist, an optional
 * training value and strings. allocationSize sums the per-field sizes so the buffer can be sized
 * before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeScreen : FfiConverterRustBuffer<HomeScreen> {
    /**
     * The three HomeTile sequences are read one after another and bound by position to wide,
     * tablet and phone. Because they share one converter, reordering them would not fail; it would
     * hand the wrong layout to each screen size.
     */
    override fun read(buf: ByteBuffer): HomeScreen = HomeScreen(
        FfiConverterSequenceString.read(buf),
        FfiConverterSequenceTypeHomeTile.read(buf),
        FfiConverterSequenceTypeHomeTile.read(buf),
        FfiConverterSequenceTypeHomeTile.read(buf),
        FfiConverterOptionalUInt.read(buf),
        FfiConverterOptionalUInt.read(buf),
        FfiConverterOptionalUInt.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterSequenceTypeHomeCheckLine.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalTypeHomeTraining.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * This must use the same converters in the same order as write, so the computed size matches
     * the bytes actually written.
     */
    override fun allocationSize(value: HomeScreen) = (
        FfiConverterSequenceString.allocationSize(value.`panels`) +
        FfiConverterSequenceTypeHomeTile.allocationSize(value.`wide`) +
        FfiConverterSequenceTypeHomeTile.allocationSize(value.`tablet`) +
        FfiConverterSequenceTypeHomeTile.allocationSize(value.`phone`) +
        FfiConverterOptionalUInt.allocationSize(value.`railWide`) +
        FfiConverterOptionalUInt.allocationSize(value.`railTablet`) +
        FfiConverterOptionalUInt.allocationSize(value.`railPhone`) +
        FfiConverterBoolean.allocationSize(value.`band`) +
        FfiConverterSequenceTypeHomeCheckLine.allocationSize(value.`checklist`) +
        FfiConverterString.allocationSize(value.`checklistLeft`) +
        FfiConverterOptionalTypeHomeTraining.allocationSize(value.`training`) +
        FfiConverterBoolean.allocationSize(value.`refer`) +
        FfiConverterString.allocationSize(value.`referAmount`)
    )

    override fun write(value: HomeScreen, buf: ByteBuffer) {
        FfiConverterSequenceString.write(value.`panels`, buf)
        FfiConverterSequenceTypeHomeTile.write(value.`wide`, buf)
        FfiConverterSequenceTypeHomeTile.write(value.`tablet`, buf)
        FfiConverterSequenceTypeHomeTile.write(value.`phone`, buf)
        // Each rail value goes through the optional converter on its own, so any of the three may
        // be absent independently of the others. Like the tile lists, they share one converter and
        // are kept apart only by their order.
        FfiConverterOptionalUInt.write(value.`railWide`, buf)
        FfiConverterOptionalUInt.write(value.`railTablet`, buf)
        FfiConverterOptionalUInt.write(value.`railPhone`, buf)
        FfiConverterBoolean.write(value.`band`, buf)
        FfiConverterSequenceTypeHomeCheckLine.write(value.`checklist`, buf)
        FfiConverterString.write(value.`checklistLeft`, buf)
        FfiConverterOptionalTypeHomeTraining.write(value.`training`, buf)
        FfiConverterBoolean.write(value.`refer`, buf)
        FfiConverterString.write(value.`referAmount`, buf)
    }
}
