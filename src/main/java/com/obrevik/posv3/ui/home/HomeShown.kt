package com.obrevik.posv3.ui.home

import com.obrevik.posv3.ui.OfficeOwnPage
import com.obrevik.posv3.ui.reports.ReportsModel

/**
 * What the Home screen is currently showing: a module page, a report, or an office page of its own.
 */
sealed interface HomeShown {
    /** A module page, keyed by its id. */
    class Module(val id: String) : HomeShown

    /** A report opened in place. */
    class Report(val reports: ReportsModel) : HomeShown

    /** An office-wide page opened from Home. */
    class Own(val page: OfficeOwnPage) : HomeShown
}
