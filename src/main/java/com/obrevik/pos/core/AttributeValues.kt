/*
 * Pairs a list of Choice entries with a nullable FormError.
 */
package com.obrevik.pos.core

data class AttributeValues(
    var values: List<Choice>,
    var error: FormError?
) {
    companion object
}
