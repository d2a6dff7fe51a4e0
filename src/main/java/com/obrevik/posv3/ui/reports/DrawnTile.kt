/*
 * Groups a report tile with its drawn rows and Bir entries.
 */
package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.ReportTile

internal class DrawnTile(val tile: ReportTile, val rows: List<DrawnRow>, val bir: List<DrawnBir>) {
    val count: Int get() = rows.size + bir.size
}
