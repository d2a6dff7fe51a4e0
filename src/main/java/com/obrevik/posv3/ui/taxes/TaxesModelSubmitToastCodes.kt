/*
 * Hands all posted code rows to saveCodes in one call, returning its result.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxCodeRow
import com.obrevik.pos.core.TaxCodesSaved

internal suspend fun submitToastCodes(taxes: TaxesService, posted: List<TaxCodeRow>): TaxCodesSaved = taxes.saveCodes(posted)
