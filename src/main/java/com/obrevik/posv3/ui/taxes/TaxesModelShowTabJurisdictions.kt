/*
 * Suspends on TaxesService.jurisdictions and returns the tab it yields unchanged.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxJurisdictionsTab

internal suspend fun showTabJurisdictions(taxes: TaxesService): TaxJurisdictionsTab = taxes.jurisdictions()
