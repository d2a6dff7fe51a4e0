package com.obrevik.pos.core

/**
 * A problem with a form as a whole: the field it concerns, a message key and the parts filling the key.
 */
data class FormError(
    var field: String,
    var key: String,
    var args: List<WordPart>,
) {
    companion object
}
