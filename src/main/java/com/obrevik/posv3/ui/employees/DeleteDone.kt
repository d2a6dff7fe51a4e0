package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeesDeleted
import com.obrevik.posv3.shop.sync.OfficeCarrier

/** Deletes the people: via the office when a carrier is given, else locally. */
internal suspend fun deleteDone(employees: EmployeesService, carrier: OfficeCarrier?, ids: List<Long>, now: String): EmployeesDeleted =
    if (carrier != null) employees.deleteOnline(carrier, ids) else employees.delete(ids, now)
