package com.obrevik.pos.core

// One row of the staff list — name and contact details.
data class EmployeeListRow(
    var personId: Long,
    var lastName: String,
    var firstName: String,
    var email: String,
    var phoneNumber: String,
) {
    /**
     * Empty, yet lets extension functions be called on the EmployeeListRow type name itself.
     */
    companion object
}
