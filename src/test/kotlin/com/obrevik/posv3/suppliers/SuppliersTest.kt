/*
 * Tests of the suppliers module as the manager. Two tests drive the screens and two call
 * SuppliersModel directly. model() builds the model over the started session and runs open()
 * first, so the list is loaded when each test starts. In the model tests, edit(null) opens a blank
 * editor. A refused save keeps the editor open with per-field errors. An accepted save closes it
 * and shows the change in list.
 */
package com.obrevik.posv3.suppliers

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.suppliers.SuppliersModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SuppliersTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    /**
     * open() runs blocking here, so m.list is filled before any test reads it.
     */
    private fun model() = SuppliersModel(t.started(), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun theManagerSeesTheShopsSuppliers() {
        t.signIn("Test Manager")
        t.open("suppliers")
        t.waitFor("Manila Grocers Supply", substring = true)
    }

    @Test
    fun aSupplierAddedFromReceivingIsPickedThere() {
        t.signIn("Test Manager")
        t.open("receivings")
        t.waitForTag("recv-add-supplier")
        // The add button on the receivings page opens the supplier form over that page.
        app.onNodeWithTag("recv-add-supplier").performClick()
        t.waitForTag("SupplierCompanyBox")
        t.type("SupplierCompanyBox", "Luzon Eggs")
        app.onNodeWithTag("SupplierFormStep2").performClick()
        t.waitForTag("SupplierFirstNameBox")
        t.type("SupplierFirstNameBox", "Rosa")
        t.type("SupplierLastNameBox", "Dizon")
        app.onNodeWithTag("SupplierSave").performClick()
        // The company box disappearing means the form closed after saving.
        app.waitUntil(60_000) { !t.tagged("SupplierCompanyBox") }
        // The new supplier's name then appears on the receivings page.
        t.waitFor("Luzon Eggs", substring = true)
    }

    @Test
    fun aSupplierWithoutCompanyAndWithABadTinIsRefusedThenSavedAndEdited() = runBlocking {
        val m = model()
        m.edit(null)
        val e = m.editor!!
        // The company and first name are left empty and the tax id is short, so one save must
        // report all three.
        e.taxId = "123"
        m.save(e)
        assert(m.editorOpen && e.error("company_name") != null && e.error("first_name") != null && e.error("tax_id") != null)
        e.company = "Luzon Eggs"
        e.firstName = "Rosa"
        e.lastName = "Dizon"
        // A full tax id in the grouped form, together with the names, lets the save through.
        e.taxId = "123-456-789-000"
        m.save(e)
        assert(!m.editorOpen)
        // The new supplier's id is found by its company, then used to edit it.
        val id = m.list!!.rows.first { it.companyName == "Luzon Eggs" }.supplierId
        m.edit(id)
        m.editor!!.email = "orders@luzoneggs.ph"
        m.save(m.editor!!)
        assert(m.list!!.rows.first { it.supplierId == id }.email == "orders@luzoneggs.ph")
    }

    @Test
    fun tickedSuppliersAreEmailedThenDeleted() = runBlocking {
        val m = model()
        val ids = m.list!!.rows.map { it.supplierId }
        // Every supplier is ticked, and the email starts an activity on the real activity.
        m.email(app.activity, ids)
        // Robolectric records the started intent; its data must be this single mailto address.
        assert(shadowOf(app.activity).nextStartedActivity.data.toString() == "mailto:liza@visayasdrinks.ph")
        m.delete(ids)
        // Deleting every ticked id leaves the list empty.
        assert(m.list!!.rows.isEmpty())
    }
}
