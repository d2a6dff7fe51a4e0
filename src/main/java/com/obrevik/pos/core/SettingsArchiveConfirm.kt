package com.obrevik.pos.core

/**
 * Texts of an archive confirmation for a location: title, message, listed points
 * and the labels of the cancel and proceed actions.
 */
data class SettingsArchiveConfirm(
    var locationId: Long,
    var title: String,
    var text: String,
    var points: List<String>,
    var cancel: String,
    var go: String
) {
    /**
     * Lets extension functions be called on the class itself, as SettingsArchiveConfirm.name().
     */
    companion object
}
