/*
 * Builds the page tables: the main module list and the office and account tool lists that
 * OfficeOwnPages loads lazily. Each entry pairs a string id with an icon and a composable body
 * that receives the Session. Most module icons are looked up by id through AppModules.iconOf,
 * while notices and attributes bring their own. Every call builds fresh lists.
 */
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
import com.obrevik.posv3.ui.attributes.AttributesIcon
import com.obrevik.posv3.ui.notices.noticesIcon

/**
 * module() hands each id straight to AppModules.iconOf, so an id names the page and also picks its
 * icon. An id need not match its body's name: "sales" opens registerPageContent and "config" opens
 * settingsPageContent. Entries are returned in the order written here.
 */
fun pages(): List<AppModule> {

    // -- Pages --
    return listOf(
        module("home", homePageContent),
        module("sales", registerPageContent),
        module("office", officePageContent),
        module("items", itemsPageContent),
        module("receivings", receivingPageContent),
        module("reports", reportsPageContent),
        module("giftcards", giftcardsPageContent),
        module("item_kits", itemKitsPageContent),
        module("customers", customersPageContent),
        module("suppliers", suppliersPageContent),
        module("expenses", expensesPageContent),
        module("expenses_categories", expenseCategoriesPageContent),
        module("taxes", taxesPageContent),
        module("cashups", cashupsPageContent),
        module("employees", employeesPageContent),
        AppModule("notices", noticesIcon, noticesPageContent),
        AppModule("attributes", AttributesIcon, attributesPageContent),
        module("config", settingsPageContent),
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
 * The list order here becomes the order of OfficeOwnPages.all. OfficeOwnPages.find searches this
 * list before accountPages, so an id found in both would open the office entry. Only nameKey is
 * resolved, through OfficeOwnPage.name.
 */
fun officePages(): List<OfficeOwnPage> = listOf(
    office(
        "training", "rpos_training_title", "rpos_training_card_text",
        Icons.Filled.School,
        trainingPageContent,
    ),
    office(
        "timesheet", "rpos_timesheet_title", "rpos_timesheet_lead",
        Icons.Filled.Schedule,
        timesheetPageContent,
    ),
    office(
        "phones", "rpos_phones_title", "rpos_phones_lead",
        Icons.Filled.PhoneAndroid,
        phonesPageContent,
    ),
    office(
        "devices", "rpos_devices_title", "rpos_devices_lead",
        Icons.Filled.Devices,
        devicesPageContent,
    ),
)

/** The account tools. */
fun accountPages(): List<OfficeOwnPage> = listOf(
    office(
        "refer", "rpos_refer_title", "rpos_refer_link_help",
        Icons.Filled.Redeem,
        referPageContent,
    ),
)
