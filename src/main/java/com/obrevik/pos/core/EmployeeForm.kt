/*
 * Carries the full state of an employee editing form as one mutable value, including its step
 * counters and field errors.
 */
package com.obrevik.pos.core

/**
 * Every property is var and feeds the generated equals and hashCode, so mutating one changes the
 * hash.
 */
data class EmployeeForm(
    var personId: Long?,
    var fields: EmployeeFields,
    var username: String,
    var genders: List<LabelledChoice>,
    var languages: List<LanguageChoice>,
    var locked: Boolean,
    var support: Boolean,
    var firstName: String,
    var role: String?,
    var roles: List<EmployeeRole>,
    var branches: List<EmployeeBranch>,
    var mixed: Boolean,
    var parts: List<EmployeePart>,
    var groups: List<EmployeeGroup>,
    var reports: List<EmployeeReport>,
    var notHeld: Boolean,
    var errors: List<FieldError>,
    var steps: List<String>,
    var stepAt: Long,
    var stepReached: Long,
    var permissionsReadOnly: Boolean,
    var roleOnly: Boolean,
) {
    companion object
}
