/*
 * Mutable data class grouping a fee form's display strings, services, errors and editable flag.
 */
package com.obrevik.pos.core

data class SettingsFeesForm(
    var walletId: Long,
    var name: String,
    var title: String,
    var lead: String,
    var alert: String,
    var services: List<SettingsFeesService>,
    var feeEditable: Boolean,
    var editableLabel: String,
    var editableHelp: String,
    var errors: List<SettingsError>,
    var submit: String
) {
    /**
     * An empty companion lets extensions be called as SettingsFeesForm.name().
     */
    companion object
}
