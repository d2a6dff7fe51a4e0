package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMoneyError : FfiConverterRustBuffer<MoneyException> {
    override fun read(buf: ByteBuffer): MoneyException {
        
            // A 4-byte Int tag picks the variant: 1 is NotAnAmount, 2 is TooManyDecimals. Any
            // other tag throws, since the bytes after it cannot be parsed.
            return when(buf.getInt()) {
            1 -> MoneyException.NotAnAmount(
                FfiConverterString.read(buf),
                )
            2 -> MoneyException.TooManyDecimals(
                FfiConverterString.read(buf),
                FfiConverterUByte.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun allocationSize(value: MoneyException): ULong {
        // With no else branch, a new variant will not compile here until its size is given.
        return when(value) {
            is MoneyException.NotAnAmount -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4u
                + FfiConverterString.allocationSize(value.text)
            )
            is MoneyException.TooManyDecimals -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4u
                + FfiConverterString.allocationSize(value.text)
                + FfiConverterUByte.allocationSize(value.scale)
            )
        }
    }

    override fun write(value: MoneyException, buf: ByteBuffer) {
        when(value) {
            is MoneyException.NotAnAmount -> {
                // Tags and field order must match read: 1 here and 2 below, each followed by its
                // fields.
                buf.putInt(1)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is MoneyException.TooManyDecimals -> {
                buf.putInt(2)
                FfiConverterString.write(value.text, buf)
                FfiConverterUByte.write(value.scale, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
