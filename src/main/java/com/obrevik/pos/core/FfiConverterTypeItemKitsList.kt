/*
 * Flattens an ItemKitsList into a byte buffer and rebuilds it from one. The list holds a sequence
 * of kit rows along with sort, search and paging values. allocationSize adds up each field's
 * encoded size so the buffer can be sized before write fills it. read must consume the fields in
 * exactly the order write emits them, starting with rows and ending with narrowed.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitsList: FfiConverterRustBuffer<ItemKitsList> {
    override fun read(buf: ByteBuffer): ItemKitsList {
        // Arguments are positional, so this sequence must match both the constructor's parameter
        // order and the order used in write. Several Longs and the two Long sequences sit side by
        // side, so swapping two of them would decode silently into the wrong field.
        return ItemKitsList(
            FfiConverterSequenceTypeItemKitListRow.read(buf),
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
     * The rows sequence and the strings vary in size with their content, so this total has to be
     * computed for each value.
     */
    override fun allocationSize(value: ItemKitsList) = (
            FfiConverterSequenceTypeItemKitListRow.allocationSize(value.`rows`) +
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

    override fun write(value: ItemKitsList, buf: ByteBuffer) {
            FfiConverterSequenceTypeItemKitListRow.write(value.`rows`, buf)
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
