/*
 * Forwards the nullable Long to EmployeesModel.edit, passing a null through as is.
 */
package com.obrevik.posv3.ui.employees

suspend fun editEmployee(model: EmployeesModel, l: Long?) {
	model.edit(l)
}
