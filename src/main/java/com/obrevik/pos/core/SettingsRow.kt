/*
 * Holds one displayed settings row: its values, their labels, an optional id and whether it can be
 * archived.
 */
package com.obrevik.pos.core

data class SettingsRow(
    var id: Long?,
    var field: String,
    var label: String,
    var name: String,
    var points: String,
    var pointsLabel: String,
    var canArchive: Boolean,
) {
    companion object
}
