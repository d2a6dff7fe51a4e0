/*
 * Carries one settings entry as plain data with no logic of its own; every field is a mutable
 * constructor property, so the generated equals, hashCode and copy all take it into account.
 */
package com.obrevik.pos.core

data class SettingsItem(
    var kind: String,
    var key: String,
    var label: String,
    var required: Boolean,
    var help: String,
    var tip: String,
    var value: String,
    var values: List<String>,
    var options: List<SettingsOption>,
    var disabled: Boolean,
    var placeholder: String,
    var prefix: String,
    var suffix: String,
    var min: String,
    var max: String,
    var maxLength: Long,
    var choices: List<SettingsMeaning>,
    var choicesNote: String,
    var shownWhen: String,
    var lines: List<String>,
    var level: String,
    var row: Long
) {
    /**
     * Has no members, but lets companion extension functions be declared on SettingsItem itself.
     */
    companion object
}
