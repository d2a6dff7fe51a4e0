/*
 * Defines one internal top-level composable lambda per page, and each one takes a Session and
 * renders that page's composable with it. Because they are top-level vals, each lambda is built
 * once when the file's class is initialized. The same instance is then handed out on every read,
 * so callers get a stable reference instead of a new lambda per recomposition. All entries share
 * one function type, so any of them can fill the same slot.
 */
package com.obrevik.posv3.ui

import androidx.compose.runtime.Composable
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.attributes.AttributesPage
import com.obrevik.posv3.ui.cashups.CashupsPage
import com.obrevik.posv3.ui.customers.CustomersPage
import com.obrevik.posv3.ui.devices.DevicesPage
import com.obrevik.posv3.ui.employees.EmployeesPage
import com.obrevik.posv3.ui.expenses.ExpenseCategoriesPage
import com.obrevik.posv3.ui.expenses.ExpensesPage
import com.obrevik.posv3.ui.giftcards.GiftcardsPage
import com.obrevik.posv3.ui.home.HomePage
import com.obrevik.posv3.ui.itemkits.ItemKitsPage
import com.obrevik.posv3.ui.items.ItemsPage
import com.obrevik.posv3.ui.notices.NoticesPage
import com.obrevik.posv3.ui.phones.PhonesPage
import com.obrevik.posv3.ui.receiving.ReceivingPage
import com.obrevik.posv3.ui.refer.ReferPage
import com.obrevik.posv3.ui.reports.ReportsPage
import com.obrevik.posv3.ui.settings.SettingsPage
import com.obrevik.posv3.ui.suppliers.SuppliersPage
import com.obrevik.posv3.ui.taxes.TaxesPage
import com.obrevik.posv3.ui.timesheet.TimesheetPage
import com.obrevik.posv3.ui.training.TrainingPage

// Content of each page, rendered for the given session.

internal val homePageContent: @Composable (Session) -> Unit = { run { HomePage(it) } }
/**
 * RegisterPage and OfficePage have no import here, so they resolve from this same package, unlike
 * the other pages.
 */
internal val registerPageContent: @Composable (Session) -> Unit = { run { RegisterPage(it) } }
internal val officePageContent: @Composable (Session) -> Unit = { run { OfficePage(it) } }
/**
 * run only invokes its block once and returns the block's Unit result. The lambda therefore
 * behaves exactly like calling the page directly with the session.
 */
internal val itemsPageContent: @Composable (Session) -> Unit = { run { ItemsPage(it) } }
internal val receivingPageContent: @Composable (Session) -> Unit = { run { ReceivingPage(it) } }
internal val reportsPageContent: @Composable (Session) -> Unit = { run { ReportsPage(it) } }
internal val giftcardsPageContent: @Composable (Session) -> Unit = { run { GiftcardsPage(it) } }
internal val itemKitsPageContent: @Composable (Session) -> Unit = { run { ItemKitsPage(it) } }
internal val customersPageContent: @Composable (Session) -> Unit = { run { CustomersPage(it) } }
internal val suppliersPageContent: @Composable (Session) -> Unit = { run { SuppliersPage(it) } }
internal val expensesPageContent: @Composable (Session) -> Unit = { run { ExpensesPage(it) } }
/**
 * Comes from the same expenses package as the expenses page but is a separate entry with its own
 * content lambda.
 */
internal val expenseCategoriesPageContent: @Composable (Session) -> Unit = { run { ExpenseCategoriesPage(it) } }
internal val taxesPageContent: @Composable (Session) -> Unit = { run { TaxesPage(it) } }
internal val cashupsPageContent: @Composable (Session) -> Unit = { run { CashupsPage(it) } }
internal val employeesPageContent: @Composable (Session) -> Unit = { run { EmployeesPage(it) } }
internal val noticesPageContent: @Composable (Session) -> Unit = { run { NoticesPage(it) } }
internal val attributesPageContent: @Composable (Session) -> Unit = { run { AttributesPage(it) } }
internal val settingsPageContent: @Composable (Session) -> Unit = { run { SettingsPage(it) } }
internal val trainingPageContent: @Composable (Session) -> Unit = { run { TrainingPage(it) } }
internal val timesheetPageContent: @Composable (Session) -> Unit = { run { TimesheetPage(it) } }
internal val phonesPageContent: @Composable (Session) -> Unit = { run { PhonesPage(it) } }
internal val devicesPageContent: @Composable (Session) -> Unit = { run { DevicesPage(it) } }
/**
 * Last entry: adding a page means adding one more val of this exact type so it stays
 * interchangeable with the rest.
 */
internal val referPageContent: @Composable (Session) -> Unit = { run { ReferPage(it) } }
