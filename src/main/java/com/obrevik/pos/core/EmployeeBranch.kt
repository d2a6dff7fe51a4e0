/*
 * Mutable per-location entry with name plus checked, canGrant and disabled flags.
 */
package com.obrevik.pos.core

data class EmployeeBranch(var locationId: Long, var name: String, var checked: Boolean, var canGrant: Boolean,
                          var disabled: Boolean) {
    companion object
}
