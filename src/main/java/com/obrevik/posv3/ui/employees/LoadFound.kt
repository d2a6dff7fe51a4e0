package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeesList
import com.obrevik.pos.core.EmployeesQuery

/** Lists the people the query asks for. */
internal suspend fun loadFound(employees: EmployeesService, asked: EmployeesQuery): EmployeesList = employees.list(asked)
