/*
 * Pairs an attribute's AttributeFields with choice lists, errors and lock flags; unlike
 * AttributeFields, every property here must be passed explicitly.
 */
package com.obrevik.pos.core

data class AttributeForm(
    var definitionId: Long,
    var isNew: Boolean,
    var isCategory: Boolean,
    var fields: AttributeFields,
    var types: List<AttributeTypeChoice>,
    var typeLocked: Boolean,
    var groups: List<Choice>,
    var flagChoices: List<Choice>,
    var values: List<Choice>,
    var errors: List<FormError>,
    var readOnly: Boolean,
) {
    companion object
}
