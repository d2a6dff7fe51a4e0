package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeesScreen

/** Loads the Employees screen. */
internal suspend fun loadScreen(service: EmployeesService): EmployeesScreen = service.screen()
