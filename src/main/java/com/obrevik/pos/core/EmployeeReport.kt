package com.obrevik.pos.core

// A permission, its label and help, and its tick state.
data class EmployeeReport(
    var permissionId: String,
    var label: PermissionLabel,
    var helpKey: String?,
    var checked: Boolean,
    var canGrant: Boolean,
    var disabled: Boolean,
) {
    /**
     * Equality covers all six fields, so rows differing only in checked differ.
     */
    companion object
}
