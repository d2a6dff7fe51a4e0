/*
 * Suspending entry point that forwards the clear call to the given EmployeesModel.
 */
package com.obrevik.posv3.ui.employees

suspend fun clearEmployees(model: EmployeesModel) {
	model.clear()
}
