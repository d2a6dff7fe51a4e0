/*
 * Encodes ReconcilePanel? with a single presence byte chosen here and the panel's bytes from
 * FfiConverterTypeReconcilePanel.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReconcilePanel: FfiConverterRustBuffer<ReconcilePanel?> {
    override fun read(buf: ByteBuffer): ReconcilePanel? {
        // The read order mirrors write: the tag first, then the panel only when the tag is
        // nonzero.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReconcilePanel.read(buf)
    }

    override fun allocationSize(value: ReconcilePanel?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The result is one more than the inner converter reports, since write adds the tag.
            return 1UL + FfiConverterTypeReconcilePanel.allocationSize(value)
        }
    }

    override fun write(value: ReconcilePanel?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReconcilePanel.write(value, buf)
        }
    }
}
