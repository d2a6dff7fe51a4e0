/*
 * Holds one report tile row, its view links and display text.
 */
package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.ReportTileRow
import com.obrevik.pos.core.ReportViewLink

internal class DrawnRow(val row: ReportTileRow, val views: List<ReportViewLink>, val text: String)
