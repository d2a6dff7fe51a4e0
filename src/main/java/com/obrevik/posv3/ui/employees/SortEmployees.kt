/*
 * Passes the String argument unchanged to EmployeesModel.sort, from a coroutine.
 */
package com.obrevik.posv3.ui.employees

suspend fun sortEmployees(model: EmployeesModel, s: String) {
	model.sort(s)
}
