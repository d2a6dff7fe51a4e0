/*
 * Delegates a branch choice by id to the service, returning its CashupsToday unchanged.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupsToday

internal suspend fun chooseBranch(cashups: CashupsService, id: Long): CashupsToday =
    cashups.chooseBranch(id)
