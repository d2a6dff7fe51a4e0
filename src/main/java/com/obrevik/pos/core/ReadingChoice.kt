package com.obrevik.pos.core

/** One choice: the exact stored value and its localized label. */
data class ReadingChoice(
    var value: String,
    var words: WordPart,
) {
    /**
     * Extensions declared on ReadingChoice.Companion are called without an instance.
     */
    companion object
}
