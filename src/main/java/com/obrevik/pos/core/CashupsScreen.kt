package com.obrevik.pos.core

/**
 * Everything fixed about the Cashups hub: its columns, page size, filters,
 * date-range options, today's date, the currency, and which actions the hub shows.
 */
data class CashupsScreen(
    var columns: List<ListColumn>,
    var pageSize: Long,
    var filters: List<ListFilter>,
    /** The hub's date range options. */
    var dateRanges: List<DateRange>,
    /** Today's date. */
    var today: String,
    /** Currency symbol the money columns render in. */
    var currencySymbol: String,
    /** Whether the symbol sits after the amount. */
    var currencyAfter: Boolean,
    /** Whether a closed cashup may be corrected. */
    var corrects: Boolean,
    /** Whether the X and Z reading buttons are shown. */
    var canXReading: Boolean,
    var canZReading: Boolean,
) {
    /**
     * Empty companion object, kept so helpers can be declared as extensions on
     * CashupsScreen.Companion and called on the type itself.
     */
    companion object
}
