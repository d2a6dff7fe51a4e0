package com.obrevik.pos.core

// A problem found in a field — where it is, the message key and its arguments.
data class EmployeeProblem(
    var field: String,
    var step: String,
    var after: String,
    var key: String,
    var args: List<String>,
) {
    /**
     * Empty companion still lets extensions be written and called as EmployeeProblem members.
     */
    companion object
}
