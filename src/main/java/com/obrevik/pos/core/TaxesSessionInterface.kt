/*
 * Declares the tax operations that TaxesSession implements, and each one may throw PosException.
 * The argument-free methods return tab or screen data. The save methods take lists of rows, or an
 * optional rate id with fields, and return a result describing what was saved. deleteRates takes a
 * list of rate ids.
 */
package com.obrevik.pos.core

interface TaxesSessionInterface {
    @Throws(PosException::class)
    fun `categories`(): TaxCategoriesTab
    @Throws(PosException::class)
    fun `codes`(): TaxCodesTab
    @Throws(PosException::class)
    fun `deleteRates`(`taxRateIds`: List<Long>): TaxRatesDeleted
    @Throws(PosException::class)
    fun `jurisdictions`(): TaxJurisdictionsTab
    @Throws(PosException::class)
    fun `list`(`query`: TaxRatesQuery): TaxRatesList
    @Throws(PosException::class)
    fun `rateForm`(`taxRateId`: kotlin.Long?): TaxRateForm
    @Throws(PosException::class)
    fun `saveCategories`(`rows`: List<TaxCategoryRow>): TaxCategoriesSaved
    @Throws(PosException::class)
    fun `saveCodes`(`rows`: List<TaxCodeRow>): TaxCodesSaved
    @Throws(PosException::class)
    fun `saveJurisdictions`(`rows`: List<TaxJurisdictionRow>): TaxJurisdictionsSaved
    @Throws(PosException::class)
    fun `saveRate`(`taxRateId`: kotlin.Long?, `fields`: TaxRateFields): TaxRateSaved
    @Throws(PosException::class)
    fun `screen`(): TaxesScreen
    
    /**
     * An empty companion lets callers add extension functions on TaxesSessionInterface.Companion.
     */
    companion object
}
