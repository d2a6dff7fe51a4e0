/*
 * Holds one machine's settings as mutable data with no behaviour; generated equality and copy
 * cover all nine constructor properties.
 */
package com.obrevik.pos.core

data class SettingsMachine(
    var machineId: Long,
    var name: String,
    var here: Boolean,
    var other: String,
    var otherTip: String,
    var facts: List<SettingsFact>,
    var counters: List<String>,
    var issued: Boolean,
    var removeConfirm: String
) {
    /**
     * Empty companion that companion extension functions can target.
     */
    companion object
}
