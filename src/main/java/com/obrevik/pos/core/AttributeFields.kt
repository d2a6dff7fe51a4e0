/*
 * Mutable attribute values, with every field defaulting to empty so AttributeFields() builds a
 * blank instance.
 */
package com.obrevik.pos.core

data class AttributeFields(
    var name: String = "",
    var kind: String = "",
    var group: String = "",
    var unit: String = "",
    var flags: List<String> = emptyList(),
    var newValues: List<String> = emptyList(),
) {
    companion object
}
