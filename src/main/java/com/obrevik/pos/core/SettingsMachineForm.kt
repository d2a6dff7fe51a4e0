/*
 * Holds a mutable machine settings form: nullable machineId, title, required note, fields, errors
 * and submit text.
 */
package com.obrevik.pos.core

data class SettingsMachineForm(
    var machineId: Long?,
    var title: String,
    var requiredNote: String,
    var fields: List<SettingsItem>,
    var errors: List<SettingsError>,
    var submit: String,
) {
    companion object
}
