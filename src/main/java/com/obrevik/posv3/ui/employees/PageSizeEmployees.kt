/*
 * Suspending wrapper that hands the Long value unchanged to EmployeesModel.pageSize.
 */
package com.obrevik.posv3.ui.employees

suspend fun pageSizeEmployees(model: EmployeesModel, l: Long) {
	model.pageSize(l)
}
