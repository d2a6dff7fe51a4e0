package com.obrevik.posv3.ui.employees

import com.obrevik.pos.core.EmployeeFields
import com.obrevik.pos.core.EmployeeSaved
import com.obrevik.posv3.shop.sync.OfficeCarrier

/**
 * Saves the typed employee fields.
 *
 * With a carrier, the save goes through [EmployeesService.saveOnline].
 * Without one, it goes through [EmployeesService.save] with the given
 * timestamp.
 */
internal suspend fun saveDone(
    carrier: OfficeCarrier?,
    service: EmployeesService,
    personId: Long?,
    typed: EmployeeFields,
    now: String,
): EmployeeSaved =
    if (carrier != null) service.saveOnline(carrier, personId, typed)
    else service.save(personId, typed, now)
