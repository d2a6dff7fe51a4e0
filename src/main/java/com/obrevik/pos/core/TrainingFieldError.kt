/*
 * Pairs a field string with a words string, and equality compares both.
 */
package com.obrevik.pos.core

data class TrainingFieldError(var field: String, var words: String) {
    companion object
}
