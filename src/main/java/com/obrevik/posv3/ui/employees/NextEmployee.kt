/*
 * Passes the editor state and the index unchanged to EmployeesModel.next, from a coroutine.
 */
package com.obrevik.posv3.ui.employees

suspend fun nextEmployee(model: EmployeesModel, state: EmployeeEditorState, at: Int) {
	model.next(state, at)
}
