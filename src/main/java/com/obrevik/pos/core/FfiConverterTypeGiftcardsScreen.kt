/*
 * Converts GiftcardsScreen to and from a buffer as a sequence of list columns, a Long page size, a
 * currency symbol string and two Boolean flags. read, write and allocationSize all use that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardsScreen : FfiConverterRustBuffer<GiftcardsScreen> {
  /**
   * Columns are read first through the ListColumn sequence converter, so any change to that type's
   * layout shifts where pageSize and the later fields are read from.
   */
  override fun read(buf: ByteBuffer) =
        GiftcardsScreen(
            columns = FfiConverterSequenceTypeListColumn.read(buf),
            pageSize = FfiConverterLong.read(buf),
            currencySymbol = FfiConverterString.read(buf),
            series = FfiConverterBoolean.read(buf),
            canSuggest = FfiConverterBoolean.read(buf),
            )

    override fun allocationSize(value: GiftcardsScreen) =
        (
                FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
                FfiConverterLong.allocationSize(value.pageSize) +
                FfiConverterString.allocationSize(value.currencySymbol) +
                FfiConverterBoolean.allocationSize(value.series) +
                FfiConverterBoolean.allocationSize(value.canSuggest)
                )

    override fun write(value: GiftcardsScreen, buf: ByteBuffer) {
                FfiConverterSequenceTypeListColumn.write(value.columns, buf)
                FfiConverterLong.write(value.pageSize, buf)
                FfiConverterString.write(value.currencySymbol, buf)
                FfiConverterBoolean.write(value.series, buf)
                FfiConverterBoolean.write(value.canSuggest, buf)
    }
}
