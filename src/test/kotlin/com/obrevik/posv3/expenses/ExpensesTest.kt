package com.obrevik.posv3.expenses

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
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
        assert(m.panelOpen && e.error("amount") != null)
        e.amount = "200"
        e.tax = "24"
        e.suggested = m.service!!.suggestSuppliers("visayas").associate { it.personId.toString() to it.label }
        e.pickSupplier("302")
        m.save(e)
        assert(!m.panelOpen)
        val list = m.list!!
        val row = list.rows.single()
        assert(row.supplierName.contains("Visayas") && list.totalAmountText.contains("200.00") && list.totalTaxText.contains("24.00"))
        m.delete(listOf(row.expenseId))
        assert(m.list!!.rows.isEmpty())
        m.chooseStatus("archived")
        m.restore(listOf(row.expenseId))
        m.chooseStatus("active")
        assert(m.list!!.rows.single().expenseId == row.expenseId)
    }

    @Test
    fun withNoCategoriesTheExpenseFormLeadsToAddingOneInPlace() = runBlocking {
        val session = t.started()
        val c = ExpenseCategoriesModel(session, PageWork())
        c.open()
        c.delete(c.list!!.rows.map { it.expenseCategoryId })
        val m = ExpensesModel(session, PageWork())
        m.open()
        m.edit(null)
        assert(m.editor!!.form.categories.isEmpty())
        // The form's link shows the categories in place of the form.
        m.openCategories()
        assert(m.categoriesShown && !m.panelOpen)
        c.edit(null)
        c.editor!!.name = "Rent"
        c.save(c.editor!!)
        // A new expense's form now offers the category.
        m.edit(null)
        assert(m.editor!!.form.categories.any { it.name == "Rent" })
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
        assert(m.panelOpen && e.error("category_name") != null)
        e.name = "Rent"
        m.save(e)
        val id = m.list!!.rows.first { it.categoryName == "Rent" }.expenseCategoryId
        m.edit(id)
        m.editor!!.description = "Shop space"
        m.save(m.editor!!)
        m.delete(listOf(id))
        assert(m.list!!.rows.none { it.expenseCategoryId == id })
    }
}
