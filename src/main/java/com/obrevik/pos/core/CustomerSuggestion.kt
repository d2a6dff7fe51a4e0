/*
 * Pairs a Long customer id with label and name strings, all mutable.
 */
package com.obrevik.pos.core

data class CustomerSuggestion(
    var customerId: Long,
    var label: String,
    var name: String,
) {
    companion object
}
