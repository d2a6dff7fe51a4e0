/*
 * Groups one service's fee settings as mutable strings, pairing the percent and the minimum each
 * with its own key, value, label and error text, plus mode and help.
 */
package com.obrevik.pos.core

data class SettingsFeesService(
    var service: String,
    var label: String,
    var mode: String,
    var stepsNote: String,
    var percentKey: String,
    var percent: String,
    var percentLabel: String,
    var minimumKey: String,
    var minimum: String,
    var minimumLabel: String,
    var percentOf: String,
    var help: String,
    var percentError: String,
    var minimumError: String
) {
    companion object
}
