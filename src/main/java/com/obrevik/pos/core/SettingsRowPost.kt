package com.obrevik.pos.core

/**
 * One settings row as submitted on save; a row without an id has not been stored yet.
 */
data class SettingsRowPost(
    var id: Long? = null,

    var name: String = "",
    var points: String = "",
) {
    /**
     * The empty companion lets extension functions be declared on SettingsRowPost.Companion.
     */
    companion object
}
