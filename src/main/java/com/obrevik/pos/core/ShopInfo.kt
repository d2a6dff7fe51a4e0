/*
 * Holds a shop's settings as one mutable record: name and contact text, currency and rounding
 * precision, date and number formats, locale, and feature switches.
 */
package com.obrevik.pos.core

/**
 * Every property is a var, so anyone holding an instance can change it in place, and copy() gives
 * a separate one. Only edition has a default, "full".
 */
data class ShopInfo(
    var name: String, var address: String, var phone: String, var returnPolicy: String,
    var currencySymbol: String,
    var currencyDecimals: Long, var taxDecimals: Long, var quantityDecimals: Long, var cashDecimals: Long,
    var thousandsSeparator: Boolean, var taxIncluded: Boolean, var destinationTax: Boolean, var cashRounding: Boolean,
    var timezone: String, var dateFormat: String, var timeFormat: String,
    var language: String, var numberLocale: String,
    var invoicesEnabled: Boolean, var invoiceType: String, var workOrdersEnabled: Boolean, var rewardsEnabled: Boolean,
    var scPwdVatExempt: Boolean, var paymentOptionsOrder: String,
    var edition: String = "full",
)
