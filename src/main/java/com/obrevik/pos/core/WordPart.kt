package com.obrevik.pos.core

/** A translation key and the values to fill its slots, or plain text. */
data class WordPart(var key: String = "", var args: List<String> = emptyList(), var text: String = "") {
    /**
     * Every field has a default, so callers may name any one alone.
     */
    companion object
}
