/*
 * Pairs one report option value with its WordPart text.
 */
package com.obrevik.pos.core

data class ReportChoice(var value: String, var words: WordPart) {
    companion object
}
