package com.obrevik.pos.core

/**
 * Layout of the notices list screen: its [columns], the [pageSize] and
 * whether it is [readOnly].
 */
data class NoticesScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
    var readOnly: Boolean
) {
    /**
     * Lets extensions on NoticesScreen.Companion be called as NoticesScreen.name().
     */
    companion object
}
