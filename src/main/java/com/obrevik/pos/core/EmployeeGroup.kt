/*
 * Bundles employee switches under a group name, title key and icon.
 */
package com.obrevik.pos.core

data class EmployeeGroup(
    var group: String,
    var titleKey: String,
    var icon: String,
    var switches: List<EmployeeSwitch>,
) {
    companion object
}
