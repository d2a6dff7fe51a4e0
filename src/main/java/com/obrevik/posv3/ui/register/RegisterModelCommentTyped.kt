package com.obrevik.posv3.ui.register

/** Set/replace the sale comment. */
suspend fun RegisterService.setCommentText(text: String) {
    // Text passes through as given; empty text is not filtered here.
    setComment(text)
}
