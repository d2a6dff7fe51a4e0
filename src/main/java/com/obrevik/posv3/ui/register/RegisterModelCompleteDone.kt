package com.obrevik.posv3.ui.register

/** Runs the model's completion step. */
fun RegisterModel.completeDone() {
    // Not suspending, so this returns only after `complete` itself returns.
    complete()
}
