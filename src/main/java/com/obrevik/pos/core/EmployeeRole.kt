package com.obrevik.pos.core

// A role: its translation key, its help key, its icon, and its permissions.
data class EmployeeRole(
    var role: String,
    var labelKey: String,
    var helpKey: String,
    var icon: String,
    var permissionIds: List<String>,
) {
    /**
     * Changing any field changes hashCode, so an instance used as map key goes stale.
     */
    companion object
}
