package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One per-line tax computation. Percent and amount are kept as strings.
 */
@Serializable
data class LineTaxRow(
    @SerialName("item_id") var itemId: Long,
    var line: Long,
    var name: String,
    var percent: String,
    @SerialName("tax_type") var taxType: Long,
    @SerialName("rounding_code") var roundingCode: Long,
    @SerialName("cascade_sequence") var cascadeSequence: Long,
    var amount: String,
    @SerialName("sales_tax_code_id") var salesTaxCodeId: Long? = null,
    @SerialName("jurisdiction_id") var jurisdictionId: Long? = null,
    @SerialName("tax_category_id") var taxCategoryId: Long? = null,
    @SerialName("tax_group_sequence") var taxGroupSequence: Long? = null,
)
