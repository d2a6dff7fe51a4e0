package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CompleteResult] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCompleteResult: FfiConverterRustBuffer<CompleteResult> {
    override fun read(buf: ByteBuffer): CompleteResult {
        // The leading Int is a 1-based variant tag matching what write puts: 1 Saved, 2 Refused, 3
        // NotSaved. Any other value means the two sides disagree on the layout.
        return when(buf.getInt()) {
            1 -> CompleteResult.Saved(
                FfiConverterTypeSaleDocument.read(buf),
                )
            2 -> CompleteResult.Refused(
                FfiConverterTypeRegisterView.read(buf),
                )
            3 -> CompleteResult.NotSaved
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant starts with the 4-byte tag. NotSaved has no fields, so it takes exactly 4
     * bytes.
     */
    override fun allocationSize(value: CompleteResult) = when(value) {
        is CompleteResult.Saved -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeSaleDocument.allocationSize(value.`document`)
            )
        }
        is CompleteResult.Refused -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeRegisterView.allocationSize(value.`page`)
            )
        }
        is CompleteResult.NotSaved -> {
            // Only the Int that specifies the variant
            4UL
        }
    }

    override fun write(value: CompleteResult, buf: ByteBuffer) {
        // These tag numbers must stay in step with read.
        when(value) {
            is CompleteResult.Saved -> {
                buf.putInt(1)
                FfiConverterTypeSaleDocument.write(value.`document`, buf)
            }
            is CompleteResult.Refused -> {
                buf.putInt(2)
                FfiConverterTypeRegisterView.write(value.`page`, buf)
            }
            is CompleteResult.NotSaved -> {
                buf.putInt(3)
            }
        }
    }
}
