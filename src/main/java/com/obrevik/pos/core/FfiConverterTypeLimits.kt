/*
 * Carries a Limits snapshot through a byte buffer as fifteen fields in one fixed order: edition,
 * then item, sales and people counts with their maxima, month strings, the report window, a
 * basicOnly flag, the reached list, notices and an optional upgrade. read, allocationSize and
 * write each walk the same list, so each field's converter consumes exactly the bytes the matching
 * write produced. Nested values reuse other converters: notices goes through the LimitNotice
 * sequence converter and upgrade through the optional FreeUpgrade converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLimits: FfiConverterRustBuffer<Limits> {
    /**
     * Arguments are positional, so the constructor receives them in the order read pulls them; a
     * new field must be inserted at the same spot here, in allocationSize and in write.
     */
    override fun read(buf: ByteBuffer): Limits {
        return Limits(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeLimitNotice.read(buf),
            FfiConverterOptionalTypeFreeUpgrade.read(buf),
        )
    }

    /**
     * This sum must list the same fifteen fields as write so that the reported size matches what
     * write produces.
     */
    override fun allocationSize(value: Limits) = (
            FfiConverterString.allocationSize(value.edition) +
            FfiConverterLong.allocationSize(value.itemsUsed) +
            FfiConverterLong.allocationSize(value.itemsMax) +
            FfiConverterLong.allocationSize(value.salesThisMonth) +
            FfiConverterLong.allocationSize(value.salesMax) +
            FfiConverterString.allocationSize(value.month) +
            FfiConverterString.allocationSize(value.monthResetsOn) +
            FfiConverterLong.allocationSize(value.peopleUsed) +
            FfiConverterLong.allocationSize(value.peopleMax) +
            FfiConverterLong.allocationSize(value.reportDays) +
            FfiConverterString.allocationSize(value.reportsFrom) +
            FfiConverterBoolean.allocationSize(value.basicOnly) +
            FfiConverterSequenceString.allocationSize(value.reached) +
            FfiConverterSequenceTypeLimitNotice.allocationSize(value.notices) +
            FfiConverterOptionalTypeFreeUpgrade.allocationSize(value.upgrade)
    )

    override fun write(value: Limits, buf: ByteBuffer) {
            FfiConverterString.write(value.edition, buf)
            FfiConverterLong.write(value.itemsUsed, buf)
            FfiConverterLong.write(value.itemsMax, buf)
            FfiConverterLong.write(value.salesThisMonth, buf)
            FfiConverterLong.write(value.salesMax, buf)
            FfiConverterString.write(value.month, buf)
            FfiConverterString.write(value.monthResetsOn, buf)
            FfiConverterLong.write(value.peopleUsed, buf)
            FfiConverterLong.write(value.peopleMax, buf)
            FfiConverterLong.write(value.reportDays, buf)
            FfiConverterString.write(value.reportsFrom, buf)
            FfiConverterBoolean.write(value.basicOnly, buf)
            FfiConverterSequenceString.write(value.reached, buf)
            FfiConverterSequenceTypeLimitNotice.write(value.notices, buf)
            // upgrade is the final field and may be null; its optional converter handles both the
            // present and the absent case.
            FfiConverterOptionalTypeFreeUpgrade.write(value.upgrade, buf)
    }
}
