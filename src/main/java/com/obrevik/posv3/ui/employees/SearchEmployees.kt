/*
 * Suspending wrapper that passes the String unchanged to EmployeesModel.search.
 */
package com.obrevik.posv3.ui.employees

suspend fun searchEmployees(model: EmployeesModel, s: String) {
	model.search(s)
}
