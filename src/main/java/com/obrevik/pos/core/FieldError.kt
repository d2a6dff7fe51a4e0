package com.obrevik.pos.core

/**
 * A problem with one typed field: its name, a message key with its arguments, and the message in words.
 */
data class FieldError(
    var field: String,
    var key: String,
    var args: List<String>,
    var words: String,
) {
    companion object
}
