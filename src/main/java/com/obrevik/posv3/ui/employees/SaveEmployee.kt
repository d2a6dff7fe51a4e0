/*
 * Forwards the editor state to EmployeesModel.save and must be called from a coroutine.
 */
package com.obrevik.posv3.ui.employees

suspend fun saveEmployee(model: EmployeesModel, state: EmployeeEditorState) {
	model.save(state)
}
