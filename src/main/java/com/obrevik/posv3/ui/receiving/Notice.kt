/*
 * Carries a title and a message, plus warning and success flags that both default to false.
 */
package com.obrevik.posv3.ui.receiving

data class Notice(
    val title: String,
    val message: String,
    val warning: Boolean = false,
    val success: Boolean = false,
)
