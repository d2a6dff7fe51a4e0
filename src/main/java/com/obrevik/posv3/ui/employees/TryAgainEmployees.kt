/*
 * Suspending wrapper that calls EmployeesModel.tryAgain with no arguments.
 */
package com.obrevik.posv3.ui.employees

suspend fun tryAgainEmployees(model: EmployeesModel) {
	model.tryAgain()
}
