/*
 * Suspending call that passes the list of Long values unchanged to EmployeesModel.delete.
 */
package com.obrevik.posv3.ui.employees

suspend fun deleteEmployees(model: EmployeesModel, list: List<Long>) {
	model.delete(list)
}
