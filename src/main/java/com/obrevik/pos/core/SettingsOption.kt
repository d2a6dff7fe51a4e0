package com.obrevik.pos.core

/**
 * One choice of a settings field: the stored value and its label.
 */
data class SettingsOption(
    var value: String,
    var label: String,
) {
    companion object
}
