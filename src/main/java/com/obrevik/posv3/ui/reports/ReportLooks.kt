package com.obrevik.posv3.ui.reports

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons for report subjects, views and filters. */
object ReportLooks {
    /** Icon for a report subject module; a bar chart otherwise. */
    fun subject(module: String): ImageVector = when (module) {
        "sales" -> Icons.Filled.PointOfSale
        "expenses" -> Icons.AutoMirrored.Filled.ReceiptLong
        "customers" -> Icons.Filled.People
        "taxes" -> Icons.Filled.Percent
        "items" -> Icons.Filled.Category
        else -> Icons.Filled.BarChart
    }

    /** Icon and label key for a report view; the table view otherwise. */
    fun view(view: String): Pair<ImageVector, String> = when (view) {
        "graph" -> Icons.Filled.BarChart to "rpos_reports_view_graph"
        "detail" -> Icons.AutoMirrored.Filled.ViewList to "rpos_reports_view_detail"
        else -> Icons.Filled.TableChart to "rpos_reports_view_table"
    }

    /** Icon for a report filter; the generic filter icon otherwise. */
    fun filter(name: String): ImageVector = when (name) {
        "location" -> Icons.Filled.Storefront
        "type" -> Icons.Filled.Sell
        "entity" -> Icons.Filled.Person
        "item_count" -> Icons.Filled.Numbers
        "payment_type" -> Icons.Filled.Payments
        "discount_type" -> Icons.Filled.Percent
        else -> Icons.Filled.FilterList
    }
}
