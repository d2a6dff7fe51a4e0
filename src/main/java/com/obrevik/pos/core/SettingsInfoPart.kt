/*
 * A titled group of SettingsInfoLine rows, held as a read-only list that the var lets callers
 * replace.
 */
package com.obrevik.pos.core

data class SettingsInfoPart(
    var title: String,
    var lines: List<SettingsInfoLine>
) {
    companion object
}
