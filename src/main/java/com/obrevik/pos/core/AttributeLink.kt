/*
 * Pairs a definition id with one string value; both properties are mutable.
 */
package com.obrevik.pos.core

data class AttributeLink(
    var definitionId: Long,
    var value: String,
) {
    companion object
}
