package com.obrevik.pos.core

/**
 * EmployeeSwitch — one toggle row in the form's capability matrix.
 *
 *   - `canGrant` — whether this permission can be handed out.
 *   - `needs`    — the prerequisite permission, or null when there is none.
 *   - `text`     — the label the view resolves, or null when the `labelKey`
 *                 is used on its own.
 *   - `checked`  — whether the switch is on.
 *   - `disabled` — whether the switch is shown inert.
 */
data class EmployeeSwitch(var permissionId: String, var labelKey: String, var helpKey: String?, var text: PermissionLabel?, var checked: Boolean, var canGrant: Boolean, var needs: String?, var disabled: Boolean) {
    /**
     * Every field is a var that feeds equals and hashCode, so a switch changed while held in a
     * hash set or map is no longer found.
     */
    companion object
}
