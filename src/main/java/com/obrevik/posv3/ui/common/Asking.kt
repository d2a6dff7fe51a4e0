package com.obrevik.posv3.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Holds the question currently being asked, if any. */
class Asking {
    /**
     * Null when nothing is asked.
     */
    var question by mutableStateOf<Question?>(null)
    /**
     * Replaces any pending question; only one is held.
     */
    fun ask(question: Question) { this.question = question }
}
