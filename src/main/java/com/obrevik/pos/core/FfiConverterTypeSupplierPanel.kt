/*
 * Serializes a SupplierPanel as a Long followed by four strings. read, allocationSize and write
 * all follow that single field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierPanel: FfiConverterRustBuffer<SupplierPanel> {
    override fun read(buf: ByteBuffer): SupplierPanel {
        return SupplierPanel(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The total changes with the length of name, email, address and location, so it is derived per
     * value from the same five fields write emits.
     */
    override fun allocationSize(value: SupplierPanel) = (
            FfiConverterLong.allocationSize(value.`supplierId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`email`) +
            FfiConverterString.allocationSize(value.`address`) +
            FfiConverterString.allocationSize(value.`location`)
    )

    /**
     * The write order must stay identical to the read order above, because nothing in the bytes
     * marks which property a value belongs to.
     */
    override fun write(value: SupplierPanel, buf: ByteBuffer) {
        FfiConverterLong.write(value.`supplierId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`email`, buf)
        FfiConverterString.write(value.`address`, buf)
        FfiConverterString.write(value.`location`, buf)
    }
}
