/*
 * Serializes a supplier's contact, address, account and tax registration fields as one Rust buffer
 * record, with each field handled by FfiConverterOptionalString so that any of them may be absent.
 * read rebuilds the record, write emits it, and allocationSize sums the per-field sizes those
 * writes take. Since every field shares one converter, a misordered field still decodes without
 * error, only into the wrong property.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * All 23 fields are optional strings, told apart only by position: read, allocationSize and write
 * keep the record's order.
 */
public object FfiConverterTypeSupplierFields: FfiConverterRustBuffer<SupplierFields> {
    override fun read(buf: ByteBuffer): SupplierFields {
        // Named arguments do not free the buffer order: Kotlin evaluates them in the order
        // written, so these reads still consume the fields from top to bottom, starting with
        // companyName.
        return SupplierFields(
            companyName = FfiConverterOptionalString.read(buf),
            category = FfiConverterOptionalString.read(buf),
            agencyName = FfiConverterOptionalString.read(buf),
            firstName = FfiConverterOptionalString.read(buf),
            lastName = FfiConverterOptionalString.read(buf),
            gender = FfiConverterOptionalString.read(buf),
            email = FfiConverterOptionalString.read(buf),
            phoneNumber = FfiConverterOptionalString.read(buf),
            address1 = FfiConverterOptionalString.read(buf),
            address2 = FfiConverterOptionalString.read(buf),
            city = FfiConverterOptionalString.read(buf),
            state = FfiConverterOptionalString.read(buf),
            zip = FfiConverterOptionalString.read(buf),
            country = FfiConverterOptionalString.read(buf),
            comments = FfiConverterOptionalString.read(buf),
            accountNumber = FfiConverterOptionalString.read(buf),
            taxId = FfiConverterOptionalString.read(buf),
            birPayeeType = FfiConverterOptionalString.read(buf),
            birVatStatus = FfiConverterOptionalString.read(buf),
            birAtc = FfiConverterOptionalString.read(buf),
            birRegisteredName = FfiConverterOptionalString.read(buf),
            birRegisteredAddress = FfiConverterOptionalString.read(buf),
            birZip = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * There is one term per field, 23 in all; a field added to read and write but not here would
     * leave the total short of what write puts.
     */
    override fun allocationSize(value: SupplierFields) = (
            FfiConverterOptionalString.allocationSize(value.companyName) +
            FfiConverterOptionalString.allocationSize(value.category) +
            FfiConverterOptionalString.allocationSize(value.agencyName) +
            FfiConverterOptionalString.allocationSize(value.firstName) +
            FfiConverterOptionalString.allocationSize(value.lastName) +
            FfiConverterOptionalString.allocationSize(value.gender) +
            FfiConverterOptionalString.allocationSize(value.email) +
            FfiConverterOptionalString.allocationSize(value.phoneNumber) +
            FfiConverterOptionalString.allocationSize(value.address1) +
            FfiConverterOptionalString.allocationSize(value.address2) +
            FfiConverterOptionalString.allocationSize(value.city) +
            FfiConverterOptionalString.allocationSize(value.state) +
            FfiConverterOptionalString.allocationSize(value.zip) +
            FfiConverterOptionalString.allocationSize(value.country) +
            FfiConverterOptionalString.allocationSize(value.comments) +
            FfiConverterOptionalString.allocationSize(value.accountNumber) +
            FfiConverterOptionalString.allocationSize(value.taxId) +
            FfiConverterOptionalString.allocationSize(value.birPayeeType) +
            FfiConverterOptionalString.allocationSize(value.birVatStatus) +
            FfiConverterOptionalString.allocationSize(value.birAtc) +
            FfiConverterOptionalString.allocationSize(value.birRegisteredName) +
            FfiConverterOptionalString.allocationSize(value.birRegisteredAddress) +
            FfiConverterOptionalString.allocationSize(value.birZip)
    )

    override fun write(value: SupplierFields, buf: ByteBuffer) {
        // companyName is written first because read takes it first.
        FfiConverterOptionalString.write(value.companyName, buf)
        FfiConverterOptionalString.write(value.category, buf)
        FfiConverterOptionalString.write(value.agencyName, buf)
        FfiConverterOptionalString.write(value.firstName, buf)
        FfiConverterOptionalString.write(value.lastName, buf)
        FfiConverterOptionalString.write(value.gender, buf)
        FfiConverterOptionalString.write(value.email, buf)
        FfiConverterOptionalString.write(value.phoneNumber, buf)
        // address1 precedes address2; swapping these lines would still decode, only with the two
        // address lines exchanged.
        FfiConverterOptionalString.write(value.address1, buf)
        FfiConverterOptionalString.write(value.address2, buf)
        FfiConverterOptionalString.write(value.city, buf)
        FfiConverterOptionalString.write(value.state, buf)
        // zip sits between state and country; birZip is a separate field that comes at the very
        // end.
        FfiConverterOptionalString.write(value.zip, buf)
        FfiConverterOptionalString.write(value.country, buf)
        FfiConverterOptionalString.write(value.comments, buf)
        FfiConverterOptionalString.write(value.accountNumber, buf)
        // accountNumber, then taxId, come straight after comments and before the bir fields.
        FfiConverterOptionalString.write(value.taxId, buf)
        // The six fields from birPayeeType to birZip close the record, and read takes them in
        // exactly this order.
        FfiConverterOptionalString.write(value.birPayeeType, buf)
        FfiConverterOptionalString.write(value.birVatStatus, buf)
        FfiConverterOptionalString.write(value.birAtc, buf)
        FfiConverterOptionalString.write(value.birRegisteredName, buf)
        FfiConverterOptionalString.write(value.birRegisteredAddress, buf)
        // birZip is the 23rd and final field; nothing of this record follows it.
        FfiConverterOptionalString.write(value.birZip, buf)
    }
}
