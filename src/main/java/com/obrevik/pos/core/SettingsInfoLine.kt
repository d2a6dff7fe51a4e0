/*
 * One row of label, value and state text, collected under a title by SettingsInfoPart.
 */
package com.obrevik.pos.core

data class SettingsInfoLine(
    var label: String,
    var value: String,
    var state: String
) {
    companion object
}
