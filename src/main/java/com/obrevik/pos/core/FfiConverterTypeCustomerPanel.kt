/*
 * Converts a CustomerPanel to and from a ByteBuffer as a flat run of nine fields in a fixed order:
 * a Long id, six Strings, a Boolean rewards flag and a final String total text. No field names or
 * tags are written, so keeping read, allocationSize and write in the same order is the only layout
 * contract.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerPanel : FfiConverterRustBuffer<CustomerPanel> {
    /**
     * Arguments are positional, so the constructor's parameter order must match the write order
     * below. Swapping two of the String fields would still read without error but would put each
     * value in the wrong field.
     */
    public override fun read(buf: ByteBuffer): CustomerPanel = CustomerPanel(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * Adds up the size each field's converter reports. It must list the same fields with the same
     * converters as write, or the total would not match what write puts in the buffer.
     */
    public override fun allocationSize(value: CustomerPanel) = (
            FfiConverterLong.allocationSize(value.customerId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.email) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.location) +
            FfiConverterString.allocationSize(value.discountCode) +
            FfiConverterString.allocationSize(value.discountText) +
            FfiConverterBoolean.allocationSize(value.rewards) +
            FfiConverterString.allocationSize(value.totalText)
    )

    /**
     * Each converter gets the same buffer with no offset, so each field follows the one before it,
     * in the order read expects.
     */
    public override fun write(value: CustomerPanel, buf: ByteBuffer) {
        FfiConverterLong.write(value.customerId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.email, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.location, buf)
        FfiConverterString.write(value.discountCode, buf)
        FfiConverterString.write(value.discountText, buf)
        FfiConverterBoolean.write(value.rewards, buf)
        FfiConverterString.write(value.totalText, buf)
    }
}
