/*
 * Describes one kind of settings list: its on/off switch and label, whether it is editable, its
 * rows, and the labels for the row actions.
 */
package com.obrevik.pos.core

data class SettingsRows(
    var kind: String,
    var enabledKey: String,
    var enabledLabel: String,
    var enabled: Boolean,
    var editable: Boolean,
    var rowWord: String,
    var rows: List<SettingsRow>,
    var add: String,
    var remove: String,
    var archive: String,
    /** Maximum length of the free-text row fields. */
    var maxLength: Long,
) {
    companion object
}
