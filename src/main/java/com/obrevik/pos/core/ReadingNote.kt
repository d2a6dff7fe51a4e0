package com.obrevik.pos.core

/** One notice strip on the reading screen. */
data class ReadingNote(
    var warning: Boolean,
    var words: WordPart,
    var labels: List<String>,
    var labelsAt: Long,
    var link: String,
) {
    /**
     * The empty companion lets extensions be called as ReadingNote.name().
     */
    companion object
}
