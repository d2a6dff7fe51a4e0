/*
 * Encodes the three StockAdjusted cases as an Int tag followed by that case's fields: 1 is Saved
 * with a Toast and two Strings, 2 is Refused with a StockForm, and 3 is NotFound with nothing
 * after the tag. read, write and allocationSize must agree on both the tag numbers and the field
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStockAdjusted : FfiConverterRustBuffer<StockAdjusted> {
    override fun read(buf: ByteBuffer): StockAdjusted {
        // Reads the 4-byte tag first; any value outside 1 to 3 throws, because the bytes that
        // follow could not be interpreted.
        return when(buf.int) {
            // Positional arguments follow write's order: toast, then oldText, then totalText.
            1 -> StockAdjusted.Saved(
                FfiConverterTypeToast.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
            )
            2 -> StockAdjusted.Refused(
                FfiConverterTypeStockForm.read(buf),
            )
            3 -> StockAdjusted.NotFound
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each case counts 4 bytes for the Int tag plus its fields, so NotFound needs exactly 4.
     */
    override fun allocationSize(value: StockAdjusted): ULong {
        return when(value) {
            is StockAdjusted.Saved -> (
                4UL + 
                FfiConverterTypeToast.allocationSize(value.toast) +
                FfiConverterString.allocationSize(value.oldText) +
                FfiConverterString.allocationSize(value.totalText)
            )
            is StockAdjusted.Refused -> (
                4UL + 
                FfiConverterTypeStockForm.allocationSize(value.form)
            )
            is StockAdjusted.NotFound -> (
                4UL
            )
        }
    }

    override fun write(value: StockAdjusted, buf: ByteBuffer) {
        when(value) {
            is StockAdjusted.Saved -> {
                buf.putInt(1)
                FfiConverterTypeToast.write(value.toast, buf)
                FfiConverterString.write(value.oldText, buf)
                FfiConverterString.write(value.totalText, buf)
                Unit
            }
            is StockAdjusted.Refused -> {
                buf.putInt(2)
                FfiConverterTypeStockForm.write(value.form, buf)
                Unit
            }
            is StockAdjusted.NotFound -> {
                buf.putInt(3)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
