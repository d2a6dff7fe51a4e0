package com.obrevik.pos.core

/**
 * The transaction-line tax profile for special tax categories, which are line-scoped rather than item
 * properties. [code] is the reason string.
 */
data class LineSpecial(
    var code: String,
    var covered: Boolean,
    /** Whether the line is exempt from VAT. */
    var vatExempt: Boolean,
    /** How the coverage was granted. */
    var source: CoverSource,
    /** The coverage category. */
    var category: String
) {
    /**
     * Empty so extensions can be called as LineSpecial.name(...). No field has a default, so every
     * value must be passed.
     */
    companion object
}
