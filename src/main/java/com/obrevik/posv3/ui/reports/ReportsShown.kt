package com.obrevik.posv3.ui.reports

import com.obrevik.posv3.ui.readings.ReadingsModel

/** What the Reports tab is showing right now. */
sealed interface ReportsShown {
    /**
     * Tiles and Cashups are singletons; Report and Reading use identity equality, so each new one
     * differs.
     */
    data object Tiles : ReportsShown

    data object Cashups : ReportsShown

    /** One report and its model. */
    class Report(val model: ReportModel) : ReportsShown

    /** One reading and its model. */
    class Reading(val model: ReadingsModel) : ReportsShown
}
