/*
 * Converts a nullable RewardsInfo to and from a byte buffer, using a presence tag and passing the
 * value to FfiConverterTypeRewardsInfo. allocationSize matches what write emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeRewardsInfo: FfiConverterRustBuffer<RewardsInfo?> {
    override fun read(buf: ByteBuffer): RewardsInfo? {
        // The tag is read and consumed first. Every tag other than 0 is taken as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRewardsInfo.read(buf)
    }

    override fun allocationSize(value: RewardsInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, an 8-byte value needs 9 bytes.
            return 1UL + FfiConverterTypeRewardsInfo.allocationSize(value)
        }
    }

    override fun write(value: RewardsInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeRewardsInfo.write(value, buf)
        }
    }
}
