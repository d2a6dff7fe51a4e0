@file:JvmName("PagesKt")

package com.obrevik.posv3.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.attributes.AttributesPage
import com.obrevik.posv3.ui.attributes.attributesIcon
import com.obrevik.posv3.ui.notices.NoticesPage
import com.obrevik.posv3.ui.notices.noticesIcon

/**
 * A new list is built on each call. Notices and attributes pass icons from their own packages, and
 * every other entry looks its icon up by id through AppModules.iconOf.
 */
fun pages(): List<AppModule> {

    // -- Pages --
    return listOf(
        module("home") { Home(it) },
        module("sales") { SalesPage(it) },
        module("office") { OfficePage(it) },
        module("items") { ItemsPage(it) },
        module("receivings") { ReceivingsPage(it) },
        module("reports") { ReportsPage(it) },
        module("giftcards") { GiftCardsPage(it) },
        module("item_kits") { ItemKitsPage(it) },
        module("customers") { CustomersHub(it) },
        module("suppliers") { SuppliersPage(it) },
        module("expenses") { ExpensesPage(it) },
        module("expenses_categories") { ExpenseCategoriesPage(it) },
        module("taxes") { TaxesPage(it) },
        module("cashups") { CashupsPage(it) },
        module("employees") { EmployeesPage(it) },
        AppModule("notices", noticesIcon) { NoticesPage(it) },
        AppModule("attributes", attributesIcon) { AttributesPage(it) },
        module("config") { ConfigPage(it) },
    )
}

/** Builds one office/account tool page. */
private fun office(
    id: String,
    nameKey: String,
    descKey: String,
    icon: ImageVector,
    page: @Composable (Session) -> Unit,
): OfficeOwnPage = OfficeOwnPage(
    id = id,
    nameKey = nameKey,
    descKey = descKey,
    icon = icon,
    page = page,
)

/** A module whose icon comes from [AppModules.iconOf] for its id. */
private fun module(
    id: String,
    page: @Composable (Session) -> Unit,
): AppModule = AppModule(id, AppModules.iconOf(id), page)

/**
 * OfficeOwnPages.all builds this once, lazily. Ids must not repeat any in accountPages, because
 * OfficeOwnPages.find returns the first match here before checking the account tools, so a shared
 * id would never reach the account page.
 */
fun officePages(): List<OfficeOwnPage> = listOf(
    office(
        "training", "rpos_training_title", "rpos_training_card_text",
        Icons.Filled.School,
        { TrainingPage(it) },
    ),
    office(
        "timesheet", "rpos_timesheet_title", "rpos_timesheet_lead",
        Icons.Filled.Schedule,
        { TimesheetPage(it) },
    ),
    office(
        "phones", "rpos_phones_title", "rpos_phones_lead",
        Icons.Filled.PhoneAndroid,
        { PhonesPage(it) },
    ),
    office(
        "devices", "rpos_devices_title", "rpos_devices_lead",
        Icons.Filled.Devices,
        { DevicesPage(it) },
    ),
)

/** The account tools. */
fun accountPages(): List<OfficeOwnPage> = listOf(
    office(
        "refer", "rpos_refer_title", "rpos_refer_link_help",
        Icons.Filled.Redeem,
        { ReferShopkeeperPage(it) },
    ),
)
