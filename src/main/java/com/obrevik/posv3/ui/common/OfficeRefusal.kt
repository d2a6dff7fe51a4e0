package com.obrevik.posv3.ui.common

/** The card a surface shows when it cannot be opened; [webUrl], if set, offers somewhere else to go. */
data class OfficeRefusal(
    val title: String,
    val message: String? = null,
    val tone: BarTone = BarTone.Error,
    val tag: String,
    val webUrl: String? = null
)
