/*
 * Converts an AttributeForm to and from buffer bytes by handing each of its eleven fields to that
 * field's own converter in one fixed order. read pulls the fields in that order and passes them to
 * the constructor. allocationSize adds up the per-field sizes so the buffer can be sized before
 * writing. write emits the fields in the same order. All three methods must list the fields
 * identically: reordering or adding a field in only one of them shifts every later field and
 * corrupts the decode.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeForm: FfiConverterRustBuffer<AttributeForm> {
    override fun read(buf: ByteBuffer): AttributeForm {
        // The arguments are positional, so each read must line up with the constructor's parameter
        // order. The four Boolean reads and the three Choice-sequence reads are told apart only by
        // where they sit.
        return AttributeForm(
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterTypeAttributeFields.read(buf),
            FfiConverterSequenceTypeAttributeTypeChoice.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AttributeForm) = (
            FfiConverterLong.allocationSize(value.definitionId) +
            FfiConverterBoolean.allocationSize(value.isNew) +
            FfiConverterBoolean.allocationSize(value.isCategory) +
            FfiConverterTypeAttributeFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeAttributeTypeChoice.allocationSize(value.types) +
            FfiConverterBoolean.allocationSize(value.typeLocked) +
            FfiConverterSequenceTypeChoice.allocationSize(value.groups) +
            FfiConverterSequenceTypeChoice.allocationSize(value.flagChoices) +
            FfiConverterSequenceTypeChoice.allocationSize(value.values) +
            FfiConverterSequenceTypeFormError.allocationSize(value.errors) +
            FfiConverterBoolean.allocationSize(value.readOnly)
    )

    override fun write(value: AttributeForm, buf: ByteBuffer) {
        FfiConverterLong.write(value.definitionId, buf)
        FfiConverterBoolean.write(value.isNew, buf)
        FfiConverterBoolean.write(value.isCategory, buf)
        FfiConverterTypeAttributeFields.write(value.fields, buf)
        FfiConverterSequenceTypeAttributeTypeChoice.write(value.types, buf)
        FfiConverterBoolean.write(value.typeLocked, buf)
        FfiConverterSequenceTypeChoice.write(value.groups, buf)
        FfiConverterSequenceTypeChoice.write(value.flagChoices, buf)
        FfiConverterSequenceTypeChoice.write(value.values, buf)
        FfiConverterSequenceTypeFormError.write(value.errors, buf)
        FfiConverterBoolean.write(value.readOnly, buf)
    }
}
