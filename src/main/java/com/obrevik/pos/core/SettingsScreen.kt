/*
 * Carries one settings screen's title, its regular and system tab lists, and three access flags.
 */
package com.obrevik.pos.core

data class SettingsScreen(
    var title: String,
    var tabs: List<SettingsTabName>,
    var systemTabs: List<SettingsTabName>,
    var superUser: Boolean,
    var onlineOnly: Boolean,
    var readOnly: Boolean,
) {
    companion object
}
