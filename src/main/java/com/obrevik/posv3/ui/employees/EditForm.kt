package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeeForm
import com.obrevik.posv3.shop.sync.OfficeCarrier

/** Loads the edit form. */
internal suspend fun editForm(employees: EmployeesService, personId: Long?, carrier: OfficeCarrier?): EmployeeForm =
    // A new person's form takes its jobs from the office when a carrier is given.
    if (personId == null && carrier != null) employees.jobsOnline(carrier)
    else employees.form(personId)
