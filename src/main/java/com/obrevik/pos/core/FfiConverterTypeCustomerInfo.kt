/*
 * Converts a CustomerInfo to and from a ByteBuffer as customer id, discount, discount type,
 * discount code, optional rewards and total paid. All three methods keep that fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerInfo : FfiConverterRustBuffer<CustomerInfo> {
    override fun read(buf: ByteBuffer): CustomerInfo {
        // customerId is a plain long and discountCode a plain string. The other four fields go
        // through optional converters, so only those four can carry a null on either side.
        return CustomerInfo(
            customerId = FfiConverterLong.read(buf),
            discount = FfiConverterOptionalString.read(buf),
            discountType = FfiConverterOptionalLong.read(buf),
            discountCode = FfiConverterString.read(buf),
            rewards = FfiConverterOptionalTypeRewardsInfo.read(buf),
            totalPaid = FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: CustomerInfo) = (
            FfiConverterLong.allocationSize(value.customerId) +
            FfiConverterOptionalString.allocationSize(value.discount) +
            FfiConverterOptionalLong.allocationSize(value.discountType) +
            FfiConverterString.allocationSize(value.discountCode) +
            FfiConverterOptionalTypeRewardsInfo.allocationSize(value.rewards) +
            FfiConverterOptionalString.allocationSize(value.totalPaid)
    )

    override fun write(value: CustomerInfo, buf: ByteBuffer) {
            FfiConverterLong.write(value.customerId, buf)
            FfiConverterOptionalString.write(value.discount, buf)
            FfiConverterOptionalLong.write(value.discountType, buf)
            FfiConverterString.write(value.discountCode, buf)
            FfiConverterOptionalTypeRewardsInfo.write(value.rewards, buf)
            FfiConverterOptionalString.write(value.totalPaid, buf)
    }
}
