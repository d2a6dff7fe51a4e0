/*
 * Suspending wrapper that hands the Long value unchanged to EmployeesModel.page.
 */
package com.obrevik.posv3.ui.employees

suspend fun pageEmployees(model: EmployeesModel, l: Long) {
	model.page(l)
}
