/*
 * Hands all posted jurisdiction rows to saveJurisdictions in one call, returning what it reports.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxJurisdictionRow
import com.obrevik.pos.core.TaxJurisdictionsSaved

internal suspend fun submitToastJurisdictions(taxes: TaxesService, posted: List<TaxJurisdictionRow>): TaxJurisdictionsSaved =
    taxes.saveJurisdictions(posted)
