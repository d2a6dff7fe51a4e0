/*
 * Tests the taxes module as the manager. The first test uses the rows grid on the screen: a new
 * code row is refused while blank, then saved once filled. It checks what was saved by reading
 * TaxesService directly. The second test builds a TaxesModel and works through the rates tab. A
 * rate with a bad number is refused, then a rate is edited, searched and deleted, and the list is
 * compared with the first rates after each step.
 */
package com.obrevik.posv3.taxes

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.taxes.TaxesModel
import com.obrevik.posv3.ui.taxes.TaxesService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Taxes from the app's start: the rows grids, and the rates list through the page's model. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TaxesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    /** Types into a row's field, scrolled into the rows list first. */
    private fun typeInRow(tag: String, text: String) {
        // The rows list can be longer than the screen, so the field is scrolled into view before
        // typing.
        app.onNodeWithTag("TaxRowsList").performScrollToNode(hasTestTag(tag))
        t.type(tag, text)
    }

    @Test
    fun aCodeRowAddedAfterAnotherIsRefusedBlankThenSavedWhole() {
        t.signIn("Test Manager")
        // The service reads the saved codes directly, apart from the screen.
        val taxes = runBlocking { TaxesService.forSession(TestApp.session(TestApp.MANAGER)) }
        val first = runBlocking { taxes.codes() }.rows.first()
        t.open("taxes")
        t.waitFor(first.taxCode)
        // The button tagged for row 1 adds a row after it, and that row's fields carry index 2.
        app.onNodeWithTag("TaxRowAdd1").performClick()
        typeInRow("Tax_tax_code_2", "QC")
        app.onNodeWithTag("TaxesSubmit").performClick()
        // The new row lacks its name: the tab is refused and nothing is saved.
        t.waitForTag("TaxesTabErrors")
        // Nothing is stored while the tab is refused.
        assert(runBlocking { taxes.codes() }.rows.none { it.taxCode == "QC" })
        typeInRow("Tax_tax_code_name_2", "Quezon City")
        app.onNodeWithTag("TaxesSubmit").performClick()
        // The wait ends only when the saved codes are exactly the first code followed by "QC".
        app.waitUntil(30_000) { runBlocking { taxes.codes() }.rows.map { it.taxCode } == listOf(first.taxCode, "QC") }
    }

    @Test
    fun aRateIsRefusedWithFieldErrorsThenEditedFoundAndDeleted() = runBlocking {
        // The app's start must finish before a model is built over the manager's session.
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        val model = TaxesModel(TestApp.session(TestApp.MANAGER), PageWork())
        // open() loads the module first; only then is the rates tab shown and list set.
        model.open()
        model.showTab(TaxesModel.RATES)
        val rates = model.list!!.rows
        // A new rate over the first code, category and place the shop already rates, with no number.
        model.edit(null)
        val added = model.editor!!
        // A rate that is not a number is refused; the panel stays open, and the error sits under
        // "tax_rate".
        added.rate = "abc"
        model.saveRate(added)
        assert(model.panelOpen && added.fieldErrors.containsKey("tax_rate"))
        // The last existing rate is opened for editing.
        model.edit(rates.last().taxRateId)
        val edited = model.editor!!
        edited.rate = "5"
        model.saveRate(edited)
        // Saving closes the panel and highlights the edited rate.
        assert(!model.panelOpen && model.highlight == rates.last().taxRateId)
        // A search on the first rate's category finds only that rate.
        model.search(rates.first().taxCategory)
        assert(model.list!!.rows.map { it.taxRateId } == listOf(rates.first().taxRateId))
        // clear drops the search, so the delete and the check below see the whole list.
        model.clear()
        model.delete(listOf(rates.last().taxRateId))
        // Deleting the last rate leaves the first rates in their earlier order.
        assert(model.list!!.rows.map { it.taxRateId } == rates.dropLast(1).map { it.taxRateId })
    }
}
