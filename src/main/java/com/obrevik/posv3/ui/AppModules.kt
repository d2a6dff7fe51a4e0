package com.obrevik.posv3.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.shop.Session

/**
 * Groups "both" and "home" and modules missing from MENU_MAP go on the bar. Only "office" stays
 * off it, and "both" is also listed in the hub.
 */
object AppModules {
    private val icons: Map<String, ImageVector> = mapOf(
        "home" to Icons.Filled.Home,
        "sales" to Icons.Filled.PointOfSale,
        "receivings" to Icons.Filled.LocalShipping,
        "items" to Icons.Filled.Category,
        "item_kits" to Icons.Filled.Inventory2,
        "customers" to Icons.Filled.People,
        "suppliers" to Icons.Filled.Storefront,
        "giftcards" to Icons.Filled.CardGiftcard,
        "expenses" to Icons.AutoMirrored.Filled.ReceiptLong,
        "expenses_categories" to Icons.AutoMirrored.Filled.Label,
        "cashups" to Icons.Filled.AccountBalanceWallet,
        "taxes" to Icons.Filled.Percent,
        "office" to Icons.Filled.BusinessCenter,
        "employees" to Icons.Filled.Badge,
        "reports" to Icons.Filled.BarChart,
        "config" to Icons.Filled.Settings,
    )

    /**
     * Bottom-bar (and side-rail) membership per menu group: both → bar;
     * home → bar; office → not on the bar (lives in the Office hub). A group-less module
     * defaults to the bar.
     */
    val MENU_MAP: Map<String, String> = mapOf(
        "home" to "both",
        "office" to "home", "sales" to "home", "cashups" to "home", "giftcards" to "home",
        "customers" to "home", "items" to "home", "item_kits" to "home", "suppliers" to "home",
        "receivings" to "home", "expenses" to "home", "messages" to "home",
        "reports" to "office", "employees" to "office", "config" to "office", "taxes" to "office",
        "notices" to "office", "expenses_categories" to "office", "attributes" to "office",
    )

    /** Code-defined pages that exist in this build. */
    val all: List<AppModule> by lazy { pages() }

    /**
     * Ids without an icon entry, such as "messages", get the Widgets icon.
     */
    fun iconOf(id: String): ImageVector = icons[id] ?: Icons.Filled.Widgets

    /** Whether [moduleId] is on the bottom bar / side rail. */
    fun onBar(moduleId: String): Boolean = MENU_MAP[moduleId] != "office"

    /** Whether [moduleId] should be listed in the Office hub: the office or both group, or a
     *  group-less module reachable only from the Office menu. Moving a module to the office
     *  group adds it here automatically (one place, MENU_MAP). */
    fun inOffice(moduleId: String, fromOfficeMenu: Boolean): Boolean =
        when (MENU_MAP[moduleId]) {
            "office", "both" -> true
            // A module missing from MENU_MAP is listed here only when reached from the Office
            // menu, and onBar still puts it on the bar.
            null -> fromOfficeMenu
            else -> false
        }

    /**
     * The bottom-bar modules for this build, ordered by menu sort. Office-group modules stay
     * off the bar; the Office hub is appended when the session holds any of them.
     */
    fun forSession(session: Session): List<AppModule> {
        // Menu entries with no page in this build are dropped by mapNotNull below.
        val byId = all.associateBy { it.id }
        // Sorting comes before filtering, so bar order follows menu sort. For example, home(1),
        // reports(2) and sales(3) give [home, sales], since reports is office-group.
        val ordered = session.menu
            .sortedBy { it.sort }
            .filter { onBar(it.moduleId) }
            .mapNotNull { byId[it.moduleId] }
        // The hub goes last, and only when the session holds an office-group module while "office"
        // is not already on the bar. In the example below this gives [home, sales, office].
        if (session.menu.any { MENU_MAP[it.moduleId] == "office" } &&
            ordered.none { it.id == "office" }
        ) {
            // If this build has no "office" page, nothing is appended.
            return ordered + listOfNotNull(byId["office"])
        }
        return ordered
    }
}
