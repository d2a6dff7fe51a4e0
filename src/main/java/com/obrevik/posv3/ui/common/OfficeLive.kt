package com.obrevik.posv3.ui.common

/** What a live surface offers: a refresh, an optional web address and an optional [fab]. */
class OfficeLive(
    refresh: () -> Unit,
    val webUrl: String?,
    val fab: OfficeFab? = null
) {
    val onRefresh: () -> Unit = refresh
}
