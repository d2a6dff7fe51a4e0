/*
 * One attribute row keyed by definitionId, with visibility held as a WordPart list rather than a
 * string.
 */
package com.obrevik.pos.core

data class AttributeListRow(
    var definitionId: Long,
    var name: String,
    var kind: String,
    var visibility: List<WordPart>,
    var group: String,
    var deleted: Boolean,
) {
    companion object
}
