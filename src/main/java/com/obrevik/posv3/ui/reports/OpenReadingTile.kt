package com.obrevik.posv3.ui.reports

/** Opens the Z reading for the "z_reading" key, the X reading otherwise. */
internal class OpenReadingTile constructor(private val model: ReportsModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Exact, case-sensitive match; any other string, including empty, opens X.
        model.openReading(p1 == "z_reading")
    }
}
