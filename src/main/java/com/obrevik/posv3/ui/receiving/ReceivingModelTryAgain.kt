package com.obrevik.posv3.ui.receiving

/** Runs [again] once more. */
suspend fun tryAgain(again: suspend () -> Unit) {
    // Calls exactly once with no delay or loop; any exception reaches the caller.
    again()
}
