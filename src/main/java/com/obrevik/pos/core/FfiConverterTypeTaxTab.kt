/*
 * Serializes a TaxTab as three strings, pane, nameKey and titleKey, written and read in that order
 * with no separator of its own. All three methods must keep the order identical, because a swap
 * would decode without error but mislabel the tab.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxTab: FfiConverterRustBuffer<TaxTab> {
    override fun read(buf: ByteBuffer): TaxTab {
        return TaxTab(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TaxTab) = (
            FfiConverterString.allocationSize(value.pane) +
            FfiConverterString.allocationSize(value.nameKey) +
            FfiConverterString.allocationSize(value.titleKey)
    )

    override fun write(value: TaxTab, buf: ByteBuffer) {
            FfiConverterString.write(value.pane, buf)
            FfiConverterString.write(value.nameKey, buf)
            FfiConverterString.write(value.titleKey, buf)
    }
}
