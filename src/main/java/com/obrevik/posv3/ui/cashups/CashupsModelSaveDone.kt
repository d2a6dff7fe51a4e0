/*
 * Saves typed fields through the service; the nullable id is forwarded untouched to save.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.CashupFields
import com.obrevik.pos.core.CashupSaved

internal suspend fun saveDone(
    cashups: CashupsService,
    id: Long?,
    typed: CashupFields,
): CashupSaved = cashups.save(id, typed)
