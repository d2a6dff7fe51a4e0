/*
 * Holds one permission checkbox for a location; equality compares all six fields.
 */
package com.obrevik.pos.core

data class EmployeeBranchBox(
    var permissionId: String,
    var locationId: Long,
    var label: PermissionLabel,
    var checked: Boolean,
    var canGrant: Boolean,
    var disabled: Boolean,
) {
    companion object
}
