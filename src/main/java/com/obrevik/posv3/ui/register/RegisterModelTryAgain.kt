package com.obrevik.posv3.ui.register

/**
 * Runs [again] once more.
 */
internal suspend fun RegisterModel.tryAgain(again: suspend () -> Unit) {
    // No wait or catch here, so any error from again reaches the caller.
    again()
}
