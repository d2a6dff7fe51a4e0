/*
 * Encodes TimesheetPunch records as three required strings followed by four optional fields:
 * punchId, fix, void and proof. The optional fields go through their own converters, so a null
 * field is encoded differently from a present one. read, allocationSize and write must keep the
 * same field order, since nothing in the buffer marks where one field ends and the next begins.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetPunch : FfiConverterRustBuffer<TimesheetPunch> {
    override fun read(buf: ByteBuffer): TimesheetPunch {
        return TimesheetPunch(
            kind = FfiConverterString.read(buf),
            time = FfiConverterString.read(buf),
            at = FfiConverterString.read(buf),
            punchId = FfiConverterOptionalLong.read(buf),
            fix = FfiConverterOptionalString.read(buf),
            void = FfiConverterOptionalString.read(buf),
            proof = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Each optional field's size depends on whether it holds a value, so two punches with the same
     * strings can still need different sizes.
     */
    override fun allocationSize(value: TimesheetPunch) = (
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.time) +
            FfiConverterString.allocationSize(value.at) +
            FfiConverterOptionalLong.allocationSize(value.punchId) +
            FfiConverterOptionalString.allocationSize(value.fix) +
            FfiConverterOptionalString.allocationSize(value.void) +
            FfiConverterOptionalString.allocationSize(value.proof)
    )

    override fun write(value: TimesheetPunch, buf: ByteBuffer) {
            FfiConverterString.write(value.kind, buf)
            FfiConverterString.write(value.time, buf)
            FfiConverterString.write(value.at, buf)
            // punchId is a nullable Long, so it is written with the optional converter rather than
            // the plain Long one.
            FfiConverterOptionalLong.write(value.punchId, buf)
            FfiConverterOptionalString.write(value.fix, buf)
            FfiConverterOptionalString.write(value.void, buf)
            FfiConverterOptionalString.write(value.proof, buf)
    }
}
