/*
 * Groups a list of settings items under one section id, title, intro and advanced flag.
 */
package com.obrevik.pos.core

data class SettingsSection(
    var id: String,
    var title: String,
    var intro: String,
    var advanced: Boolean,
    var items: List<SettingsItem>,
) {
    companion object
}
