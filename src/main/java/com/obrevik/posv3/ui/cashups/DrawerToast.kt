package com.obrevik.posv3.ui.cashups

/** The screen's drawer save toast. [info] marks a message that is not bad
 *  news. [serial] makes each instance distinct, so a re-sent identical
 *  message is still shown. */
data class DrawerToast(
    val text: String,
    val info: Boolean,
    val serial: Long = System.nanoTime(),
)
