package com.obrevik.posv3.ui.common

/** What a live surface offers: a refresh, an optional web address and an optional [fab]. */
class OfficeLive(
    val onRefresh: () -> Unit,
    val webUrl: String?,
    val fab: OfficeFab? = null
)
