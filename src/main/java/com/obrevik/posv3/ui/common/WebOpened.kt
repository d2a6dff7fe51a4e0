package com.obrevik.posv3.ui.common

/**
 * The outcome of fetching a web-manage link. [url] is the link to open, or null
 * when there is none; [signedIn] is true when it is the signed link the server
 * gave; [why] is the reason a signed link could not be had, or null for the
 * silent cases.
 */
data class WebOpened(
    val url: String?,
    val signedIn: Boolean,
    val why: String?,
)
