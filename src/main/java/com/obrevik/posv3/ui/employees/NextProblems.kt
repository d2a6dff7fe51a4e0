package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeeProblem
import com.obrevik.posv3.ui.common.FormSteps
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Checks the typed form; if the check is slow, the next label turns to "checking". */
internal suspend fun CoroutineScope.checkProblems(
    employees: EmployeesService,
    state: EmployeeEditorState,
    steps: FormSteps,
): List<EmployeeProblem> {
    // Only a check that outlasts the delay changes the label.
    val quiet = launch {
        delay(200L)
        steps.nextLabel = l("rpos_people_wiz_checking")
    }
    try {
        return employees.check(state.typed())
    } finally {
        // Cancelling here, even when the check throws, keeps a check under 200 ms from ever
        // changing the label.
        quiet.cancel()
    }
}
