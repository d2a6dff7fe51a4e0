/*
 * Serializes a SupplierForm to and from a ByteBuffer. It holds an optional supplierId, a nested
 * SupplierFields record, four lists of labelled choices, a list of ATC choices and a list of field
 * errors. Each field goes to its own converter in one fixed order that read, allocationSize and
 * write share.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierForm: FfiConverterRustBuffer<SupplierForm> {
    /**
     * The four LabelledChoice lists use the same converter, so only position separates categories,
     * genders, payeeTypes and vatStatuses. Reading them in another order would still succeed but
     * would mix up the lists.
     */
    override fun read(buf: ByteBuffer): SupplierForm {
        return SupplierForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeSupplierFields.read(buf),
            FfiConverterSequenceTypeLabelledChoice.read(buf),
            FfiConverterSequenceTypeLabelledChoice.read(buf),
            FfiConverterSequenceTypeLabelledChoice.read(buf),
            FfiConverterSequenceTypeLabelledChoice.read(buf),
            FfiConverterSequenceTypeAtcChoice.read(buf),
            FfiConverterSequenceTypeFieldError.read(buf),
        )
    }

    /**
     * Adds the size of the nested SupplierFields record, worked out by its own converter, to the
     * sizes of the other seven fields.
     */
    override fun allocationSize(value: SupplierForm) = (
            FfiConverterOptionalLong.allocationSize(value.`supplierId`) +
            FfiConverterTypeSupplierFields.allocationSize(value.`fields`) +
            FfiConverterSequenceTypeLabelledChoice.allocationSize(value.`categories`) +
            FfiConverterSequenceTypeLabelledChoice.allocationSize(value.`genders`) +
            FfiConverterSequenceTypeLabelledChoice.allocationSize(value.`payeeTypes`) +
            FfiConverterSequenceTypeLabelledChoice.allocationSize(value.`vatStatuses`) +
            FfiConverterSequenceTypeAtcChoice.allocationSize(value.`atcCodes`) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.`errors`)
    )

    override fun write(value: SupplierForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.`supplierId`, buf)
            FfiConverterTypeSupplierFields.write(value.`fields`, buf)
            FfiConverterSequenceTypeLabelledChoice.write(value.`categories`, buf)
            FfiConverterSequenceTypeLabelledChoice.write(value.`genders`, buf)
            FfiConverterSequenceTypeLabelledChoice.write(value.`payeeTypes`, buf)
            FfiConverterSequenceTypeLabelledChoice.write(value.`vatStatuses`, buf)
            FfiConverterSequenceTypeAtcChoice.write(value.`atcCodes`, buf)
            FfiConverterSequenceTypeFieldError.write(value.`errors`, buf)
    }
}
