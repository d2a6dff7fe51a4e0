/*
 * Carries one tape's title, head, optional mark, lines and foot as mutable data.
 */
package com.obrevik.pos.core

/**
 * A rendered tape.
 */
data class ReadingTape(var title: String, var head: TapeHead, var mark: WordPart?, var lines: List<TapeLine>, var foot: WordPart) {
    companion object
}
