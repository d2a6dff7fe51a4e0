/*
 * Groups a list of SettingsMachine with several text values and two flags, ready and system; all
 * properties are var, so equals and hashCode change after edits.
 */
package com.obrevik.pos.core

data class SettingsMachines(
    var title: String,
    var help: String,
    var ready: Boolean,
    var notReady: String,
    var none: String,
    var machines: List<SettingsMachine>,
    var add: String,
    var edit: String,
    var remove: String,
    var thisDevice: String,
    var deviceNone: String,
    var system: Boolean,
) {
    companion object
}
