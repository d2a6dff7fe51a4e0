package com.obrevik.pos.core

/** An attribute field for an item: its definition plus its value. */
data class ItemAttributeField(
    var definitionId: Long,
    var name: String,
    var unit: String,
    var label: String,
    var kind: String,
    var value: String,
    var options: List<Choice>,
) {
    /**
     * Empty, but it lets extension functions be declared and called on ItemAttributeField itself.
     */
    companion object
}
