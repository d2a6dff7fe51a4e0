/*
 * Checks expenses and their categories. In the running app a manager opens both pages, and can add
 * a category from the expense form when none exist. Through the models, an expense is refused,
 * then saved with a supplier, totalled, archived and restored. A category is refused on a taken
 * name, then added, edited and deleted. The UI tests find controls by test tag and wait for each
 * screen before the next click. The first test switches the range to all time before waiting for
 * the seeded expense.
 */
package com.obrevik.posv3.expenses

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.expenses.ExpenseCategoriesModel
import com.obrevik.posv3.ui.expenses.ExpensesModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ExpensesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theManagerSeesAllTheShopsExpenses() {
        t.signIn("Test Manager")
        t.open("expenses")
        t.waitForTag("FiltersSheetButton")
        app.onNodeWithTag("FiltersSheetButton").performClick()
        t.waitForTag("RangeBox_datepicker_all_time")
        // All time covers the seeded expense whatever its date.
        app.onNodeWithTag("RangeBox_datepicker_all_time").performClick()
        t.waitFor("Mops and detergent", substring = true)
    }

    @Test
    fun aBadExpenseIsRefusedThenOneFromASupplierIsSavedTotalledArchivedAndRestored() = runBlocking {
        val m = ExpensesModel(t.started(), PageWork())
        m.open()
        m.edit(null)
        val e = m.editor!!
        e.amount = "-5"
        m.save(e)
        // A negative amount keeps the panel open, with the amount's own message.
        assert(m.panelOpen && e.error("amount") == "The amount must be more than zero.") { e.error("amount").toString() }
        e.amount = "200"
        e.tax = "24"
        // Suggestions are searched through the service and set on the editor as id-to-label pairs,
        // so the pick below can find the supplier.
        e.suggested = m.service!!.suggestSuppliers("visayas").associate { it.personId.toString() to it.label }
        // The supplier is picked by its id as a string key from those suggestions.
        e.pickSupplier("302")
        m.save(e)
        assert(!m.panelOpen)
        val list = m.list!!
        val row = list.rows.single()
        // The totals are checked with contains because their texts carry formatting around the
        // figures.
        assert(row.supplierName.contains("Visayas") && list.totalAmountText.contains("200.00") && list.totalTaxText.contains("24.00"))
        // Delete archives the expense; it comes back only after choosing archived, restoring it
        // and returning to active.
        m.delete(listOf(row.expenseId))
        assert(m.list!!.rows.isEmpty())
        m.chooseStatus("archived")
        m.restore(listOf(row.expenseId))
        m.chooseStatus("active")
        assert(m.list!!.rows.single().expenseId == row.expenseId)
    }

    @Test
    fun withNoCategoriesTheExpenseFormLeadsToAddingOneInPlace() {
        runBlocking {
            val c = ExpenseCategoriesModel(t.started(), PageWork())
            c.open()
            // Every category is deleted through the model before the app opens its page, so the
            // form has none to offer.
            c.delete(c.list!!.rows.map { it.expenseCategoryId })
        }
        t.signIn("Test Manager")
        t.open("expenses")
        // A person taps New once the page shows its list (or its "nothing here" text).
        t.waitForList()
        app.onNodeWithTag("NewExpenseButton").performClick()
        // Moves the form to its payment part, where either the category choice or the link
        // appears.
        t.click(ModuleWords.l("expenses_payment"))
        t.waitForTag("ExpenseCategoriesLink")
        app.onNodeWithTag("ExpenseCategoriesLink").performClick()
        t.waitFor(ModuleWords.l("expenses_categories_no_expenses_categories_to_display"))
        app.onNodeWithTag("NewExpenseCategoryButton").performClick()
        t.waitForTag("ExpenseCategoryNameBox")
        t.type("ExpenseCategoryNameBox", "Rent")
        app.onNodeWithTag("ExpenseCategorySave").performClick()
        // The name box goes away once the save is through; up to 60 seconds are allowed.
        app.waitUntil(60_000) { !t.tagged("ExpenseCategoryNameBox") }
        t.waitFor("Rent")
        // Back on the list, a new expense's form now offers the category.
        app.onNodeWithTag("ExpensesBack").performClick()
        t.waitForTag("NewExpenseButton")
        app.onNodeWithTag("NewExpenseButton").performClick()
        t.click(ModuleWords.l("expenses_payment"))
        t.waitFor("Rent")
        // With a category present, the form no longer shows the link for adding one.
        assert(!t.tagged("ExpenseCategoriesLink"))
    }

    @Test
    fun theManagerOpensExpenseCategoriesFromTheOfficeHub() {
        t.signIn("Test Manager")
        t.open("expenses_categories")
        t.waitFor("Utilities")
    }

    @Test
    fun aTakenCategoryNameIsRefusedThenACategoryIsAddedEditedAndDeleted() = runBlocking {
        val m = ExpenseCategoriesModel(t.started(), PageWork())
        m.open()
        m.edit(null)
        val e = m.editor!!
        e.name = "supplies"
        m.save(e)
        // A name already in use is refused on category_name, and the panel stays open.
        assert(m.panelOpen && e.error("category_name") != null)
        e.name = "Rent"
        m.save(e)
        val id = m.list!!.rows.first { it.categoryName == "Rent" }.expenseCategoryId
        m.edit(id)
        m.editor!!.description = "Shop space"
        // The edit is saved, but only the later delete is asserted.
        m.save(m.editor!!)
        m.delete(listOf(id))
        assert(m.list!!.rows.none { it.expenseCategoryId == id })
    }
}
