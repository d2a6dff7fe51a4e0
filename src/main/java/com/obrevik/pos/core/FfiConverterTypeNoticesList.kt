/*
 * Serializes a NoticesList, a page of notice rows with its paging, sort and search state, into a
 * byte buffer and reads it back. All three methods walk the same thirteen fields in one order:
 * allocationSize sums each field's converter size so the buffer can be sized before write fills
 * it, and read must consume them in exactly that sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticesList: FfiConverterRustBuffer<NoticesList> {
    /**
     * Arguments are positional, so each read lines up with the matching write below. Strings, four
     * consecutive Longs and two Long sequences sit side by side, so a swap among them would still
     * decode without error but fill the wrong fields.
     */
    override fun read(buf: ByteBuffer): NoticesList {
        return NoticesList(
            FfiConverterSequenceTypeNoticeListRow.read(buf),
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
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is the plain sum of field sizes; no tag or length header is added for the record
     * itself.
     */
    override fun allocationSize(value: NoticesList) = (
            FfiConverterSequenceTypeNoticeListRow.allocationSize(value.`rows`) +
            FfiConverterLong.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterBoolean.allocationSize(value.`sorted`) +
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterLong.allocationSize(value.`page`) +
            FfiConverterLong.allocationSize(value.`pages`) +
            FfiConverterSequenceLong.allocationSize(value.`pageLinks`) +
            FfiConverterSequenceLong.allocationSize(value.`pageSizes`) +
            FfiConverterBoolean.allocationSize(value.`narrowed`)
    )

    /**
     * Adding or moving a field means changing read, allocationSize and write together, or every
     * later field is decoded from the wrong bytes.
     */
    override fun write(value: NoticesList, buf: ByteBuffer) {
        FfiConverterSequenceTypeNoticeListRow.write(value.`rows`, buf)
        FfiConverterLong.write(value.`total`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterBoolean.write(value.`sorted`, buf)
        FfiConverterString.write(value.`search`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterLong.write(value.`page`, buf)
        FfiConverterLong.write(value.`pages`, buf)
        FfiConverterSequenceLong.write(value.`pageLinks`, buf)
        FfiConverterSequenceLong.write(value.`pageSizes`, buf)
        FfiConverterBoolean.write(value.`narrowed`, buf)
    }
}
