/*
 * Serializes a CustomerFields record into a ByteBuffer field by field and rebuilds it from one,
 * handing each value to the boolean or optional-string converter. The layout is positional, with
 * no field names or tags, so the order used in read, allocationSize and write is the only thing
 * that tells the fields apart. CustomerForm embeds this encoding inside its own, so a change here
 * shifts every byte that follows it there.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerFields: FfiConverterRustBuffer<CustomerFields> {
    /**
     * Kotlin evaluates named arguments in the order they are written at the call site, so the
     * order of these lines is the read order. Moving one line, even without renaming it, makes
     * every later field decode from the wrong bytes.
     */
    override fun read(buf: ByteBuffer): CustomerFields {
        return CustomerFields(
            consent = FfiConverterBoolean.read(buf),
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
            discountType = FfiConverterOptionalString.read(buf),
            discountCode = FfiConverterOptionalString.read(buf),
            discount = FfiConverterOptionalString.read(buf),
            companyName = FfiConverterOptionalString.read(buf),
            accountNumber = FfiConverterOptionalString.read(buf),
            taxId = FfiConverterOptionalString.read(buf),
            packageId = FfiConverterOptionalString.read(buf),
            salesTaxCodeId = FfiConverterOptionalString.read(buf),
            salesTaxCodeName = FfiConverterOptionalString.read(buf),
            taxable = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Sums the encoded sizes of all 23 fields. The 21 optional strings go through
     * FfiConverterOptionalString, so null fields are sized by that converter and not skipped here.
     */
    override fun allocationSize(value: CustomerFields) = (
            FfiConverterBoolean.allocationSize(value.consent) +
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
            FfiConverterOptionalString.allocationSize(value.discountType) +
            FfiConverterOptionalString.allocationSize(value.discountCode) +
            FfiConverterOptionalString.allocationSize(value.discount) +
            FfiConverterOptionalString.allocationSize(value.companyName) +
            FfiConverterOptionalString.allocationSize(value.accountNumber) +
            FfiConverterOptionalString.allocationSize(value.taxId) +
            FfiConverterOptionalString.allocationSize(value.packageId) +
            FfiConverterOptionalString.allocationSize(value.salesTaxCodeId) +
            FfiConverterOptionalString.allocationSize(value.salesTaxCodeName) +
            FfiConverterBoolean.allocationSize(value.taxable)
    )

    /**
     * Writes in exactly the order read consumes: consent first, then the 21 optional strings, then
     * taxable last. A new field has to be inserted at the matching position in all three methods.
     */
    override fun write(value: CustomerFields, buf: ByteBuffer) {
        // Both booleans use the same converter, so swapping consent and taxable in only one method
        // would still decode without error but exchange their meanings.
        FfiConverterBoolean.write(value.consent, buf)
        FfiConverterOptionalString.write(value.firstName, buf)
        FfiConverterOptionalString.write(value.lastName, buf)
        FfiConverterOptionalString.write(value.gender, buf)
        FfiConverterOptionalString.write(value.email, buf)
        FfiConverterOptionalString.write(value.phoneNumber, buf)
        FfiConverterOptionalString.write(value.address1, buf)
        FfiConverterOptionalString.write(value.address2, buf)
        FfiConverterOptionalString.write(value.city, buf)
        FfiConverterOptionalString.write(value.state, buf)
        FfiConverterOptionalString.write(value.zip, buf)
        FfiConverterOptionalString.write(value.country, buf)
        FfiConverterOptionalString.write(value.comments, buf)
        // discountType and discountCode are optional strings here. CustomerInfo encodes
        // discountType as an optional long, so neither record's bytes can be read with the other's
        // converter.
        FfiConverterOptionalString.write(value.discountType, buf)
        FfiConverterOptionalString.write(value.discountCode, buf)
        FfiConverterOptionalString.write(value.discount, buf)
        FfiConverterOptionalString.write(value.companyName, buf)
        FfiConverterOptionalString.write(value.accountNumber, buf)
        FfiConverterOptionalString.write(value.taxId, buf)
        FfiConverterOptionalString.write(value.packageId, buf)
        FfiConverterOptionalString.write(value.salesTaxCodeId, buf)
        FfiConverterOptionalString.write(value.salesTaxCodeName, buf)
        FfiConverterBoolean.write(value.taxable, buf)
    }
}
