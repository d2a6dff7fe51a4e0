/*
 * Serializes the training screen as four nested values: an optional open request, a list of
 * earlier requests, an optional HomeTraining card and an optional form. Each member is handled
 * entirely by its own optional or sequence converter, so this object only fixes their order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingScreen : FfiConverterRustBuffer<TrainingScreen> {
    override fun read(buf: ByteBuffer) =
        TrainingScreen(
            FfiConverterOptionalTypeTrainingRequest.read(buf),
            FfiConverterSequenceTypeTrainingRequest.read(buf),
            FfiConverterOptionalTypeHomeTraining.read(buf),
            FfiConverterOptionalTypeTrainingForm.read(buf),
        )

    /**
     * The total is correct only if every member that write puts out is also listed here.
     */
    override fun allocationSize(value: TrainingScreen) =
        FfiConverterOptionalTypeTrainingRequest.allocationSize(value.open) +
            FfiConverterSequenceTypeTrainingRequest.allocationSize(value.earlier) +
            FfiConverterOptionalTypeHomeTraining.allocationSize(value.card) +
            FfiConverterOptionalTypeTrainingForm.allocationSize(value.form)

    override fun write(value: TrainingScreen, buf: ByteBuffer) {
        FfiConverterOptionalTypeTrainingRequest.write(value.open, buf)
        FfiConverterSequenceTypeTrainingRequest.write(value.earlier, buf)
        FfiConverterOptionalTypeHomeTraining.write(value.card, buf)
        FfiConverterOptionalTypeTrainingForm.write(value.form, buf)
    }
}
