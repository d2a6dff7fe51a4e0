/*
 * Converts a CartLine to and from a flat byte buffer by chaining one per-field converter for each
 * of its 27 fields. read pulls the values in a fixed order and passes them positionally to the
 * CartLine constructor. allocationSize adds up each field's encoded size, and write emits the same
 * fields in the same order. All three must keep that one order, because the buffer carries no
 * field names or tags and each read only advances the buffer's position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Holds no state of its own, so one instance serves every conversion. Nested values such as the
 * discount kind and the optional line special go to their own converters, which read and write
 * inline at the current position.
 */
public object FfiConverterTypeCartLine: FfiConverterRustBuffer<CartLine> {
    /**
     * Consumes exactly the bytes write produced for one line and leaves buf positioned just after
     * them. Many neighbouring fields share a type, such as the five Strings from description
     * through discount. A reordered field there would not fail but would land silently in the
     * wrong constructor slot, while a type mismatch misreads every field after it.
     */
    override fun read(buf: ByteBuffer): CartLine {
        return CartLine(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeDiscountKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalTypeLineSpecial.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Computes the encoded size without writing, so a buffer can be sized before write runs. The
     * six Longs cost 8 bytes each and the two plain Booleans 1 byte each, 50 bytes in all. Each
     * optional field adds a presence byte ahead of any value, and Strings grow with their text.
     */
    override fun allocationSize(value: CartLine) = (
            FfiConverterLong.allocationSize(value.`line`) +
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterOptionalString.allocationSize(value.`itemNumber`) +
            FfiConverterString.allocationSize(value.`description`) +
            FfiConverterString.allocationSize(value.`serialNumber`) +
            FfiConverterString.allocationSize(value.`quantity`) +
            FfiConverterString.allocationSize(value.`price`) +
            FfiConverterString.allocationSize(value.`discount`) +
            FfiConverterTypeDiscountKind.allocationSize(value.`discountKind`) +
            FfiConverterString.allocationSize(value.`discountAmount`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`discountedTotal`) +
            FfiConverterLong.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`inStock`) +
            FfiConverterLong.allocationSize(value.`printOption`) +
            FfiConverterLong.allocationSize(value.`stockType`) +
            FfiConverterLong.allocationSize(value.`itemType`) +
            FfiConverterOptionalLong.allocationSize(value.`taxCategoryId`) +
            FfiConverterBoolean.allocationSize(value.`isSerialized`) +
            FfiConverterBoolean.allocationSize(value.`allowAltDescription`) +
            FfiConverterOptionalBoolean.allocationSize(value.`taxed`) +
            FfiConverterOptionalTypeLineSpecial.allocationSize(value.`special`) +
            FfiConverterString.allocationSize(value.`priceText`) +
            FfiConverterString.allocationSize(value.`quantityText`) +
            FfiConverterString.allocationSize(value.`totalText`) +
            FfiConverterString.allocationSize(value.`discountedTotalText`)
    )

    /**
     * Must list the same fields in the same order as read and allocationSize. Writing more bytes
     * than allocationSize counted would overrun a buffer sized from that total.
     */
    override fun write(value: CartLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`line`, buf)
        FfiConverterLong.write(value.`itemId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterOptionalString.write(value.`itemNumber`, buf)
        FfiConverterString.write(value.`description`, buf)
        FfiConverterString.write(value.`serialNumber`, buf)
        FfiConverterString.write(value.`quantity`, buf)
        FfiConverterString.write(value.`price`, buf)
        FfiConverterString.write(value.`discount`, buf)
        FfiConverterTypeDiscountKind.write(value.`discountKind`, buf)
        FfiConverterString.write(value.`discountAmount`, buf)
        FfiConverterString.write(value.`total`, buf)
        FfiConverterString.write(value.`discountedTotal`, buf)
        FfiConverterLong.write(value.`location`, buf)
        FfiConverterString.write(value.`inStock`, buf)
        FfiConverterLong.write(value.`printOption`, buf)
        FfiConverterLong.write(value.`stockType`, buf)
        FfiConverterLong.write(value.`itemType`, buf)
        FfiConverterOptionalLong.write(value.`taxCategoryId`, buf)
        FfiConverterBoolean.write(value.`isSerialized`, buf)
        FfiConverterBoolean.write(value.`allowAltDescription`, buf)
        // taxed is nullable, so null is encoded apart from false and stays distinct after a round
        // trip.
        FfiConverterOptionalBoolean.write(value.`taxed`, buf)
        FfiConverterOptionalTypeLineSpecial.write(value.`special`, buf)
        FfiConverterString.write(value.`priceText`, buf)
        FfiConverterString.write(value.`quantityText`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterString.write(value.`discountedTotalText`, buf)
    }
}
