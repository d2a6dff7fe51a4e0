/*
 * Serializes a TilesTab as its value string, a TilesTabKind, its name and icon strings and an
 * active Boolean. read, allocationSize and write use the same order.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTilesTab: FfiConverterRustBuffer<TilesTab> {
    override fun read(buf: java.nio.ByteBuffer): TilesTab {
        // Arguments are positional, so the TilesTab constructor must take these five values in
        // this order. value, name and icon are all strings, so swapping any two of them would go
        // unnoticed at decode time.
        return TilesTab(
            FfiConverterString.read(buf),
            FfiConverterTypeTilesTabKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: TilesTab) = (
            FfiConverterString.allocationSize(value.value) +
            FfiConverterTypeTilesTabKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.icon) +
            FfiConverterBoolean.allocationSize(value.active)
    )

    override fun write(value: TilesTab, buf: java.nio.ByteBuffer) {
        FfiConverterString.write(value.value, buf)
        FfiConverterTypeTilesTabKind.write(value.kind, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.icon, buf)
        FfiConverterBoolean.write(value.active, buf)
    }
}
