package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.OpenShiftResult

// Opens the shift through the cashups service with the typed value.
internal suspend fun verifyOpeningDone(service: CashupsService, typed: String): OpenShiftResult =
    service.openShift(typed)
