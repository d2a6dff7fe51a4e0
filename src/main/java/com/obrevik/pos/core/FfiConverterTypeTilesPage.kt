/*
 * Serializes a TilesPage into a ByteBuffer and back. Its fields include tab and tile sequences,
 * strings, optional PageMessage values, a TilesState, and UInt and Long numbers. Each field goes
 * through its own converter, and the sequence converters handle the nested tabs and tiles. read,
 * allocationSize and write list the thirteen fields in one fixed order, and read passes them
 * positionally to the TilesPage constructor.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTilesPage: FfiConverterRustBuffer<TilesPage> {
    override fun read(buf: java.nio.ByteBuffer): TilesPage {
        // This order must match the constructor and write. Swapping page with nextPage, or total
        // with bestDays, would still decode without error, because each pair shares a type, but
        // each value would land in the other's field.
        return TilesPage(
            FfiConverterSequenceTypeTilesTab.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterTypeTilesState.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeTile.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Total bytes that write needs, including every nested tab and tile. It must cover the same
     * fields as write, or the buffer would be sized wrong.
     */
    override fun allocationSize(value: TilesPage) = (
            FfiConverterSequenceTypeTilesTab.allocationSize(value.tabs) +
            FfiConverterString.allocationSize(value.tab) +
            FfiConverterString.allocationSize(value.search) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.note) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.found) +
            FfiConverterTypeTilesState.allocationSize(value.state) +
            FfiConverterBoolean.allocationSize(value.canNewItem) +
            FfiConverterSequenceTypeTile.allocationSize(value.tiles) +
            FfiConverterUInt.allocationSize(value.page) +
            FfiConverterLong.allocationSize(value.total) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.more) +
            FfiConverterUInt.allocationSize(value.nextPage) +
            FfiConverterLong.allocationSize(value.bestDays)
    )

    override fun write(value: TilesPage, buf: java.nio.ByteBuffer) {
        FfiConverterSequenceTypeTilesTab.write(value.tabs, buf)
        FfiConverterString.write(value.tab, buf)
        FfiConverterString.write(value.search, buf)
        FfiConverterOptionalTypePageMessage.write(value.note, buf)
        FfiConverterOptionalTypePageMessage.write(value.found, buf)
        // state goes through the TilesState enum converter, so it is stored as its ordinal plus
        // one.
        FfiConverterTypeTilesState.write(value.state, buf)
        FfiConverterBoolean.write(value.canNewItem, buf)
        FfiConverterSequenceTypeTile.write(value.tiles, buf)
        FfiConverterUInt.write(value.page, buf)
        FfiConverterLong.write(value.total, buf)
        FfiConverterOptionalTypePageMessage.write(value.more, buf)
        FfiConverterUInt.write(value.nextPage, buf)
        FfiConverterLong.write(value.bestDays, buf)
    }
}
