/*
 * Checks the customers page. In the running app a manager sees the seeded customers. Through the
 * opened model, edits are refused and then saved, ticked rows are emailed and deleted, and a
 * special buyer's code is stored. Email goes out as an Android intent, which Robolectric records
 * on the activity so the test can read the next started one. The last test crosses pages: the code
 * saved on the customer changes the totals the register works out once that customer is chosen.
 */
package com.obrevik.posv3.customers

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.customers.CustomersModel
import com.obrevik.posv3.ui.register.RegisterService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CustomersTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    /**
     * Opens the model before returning, so its list is loaded.
     */
    private fun model() = CustomersModel(t.started(), PageWork()).also { runBlocking { it.open() } }

    @Test
    fun theManagerSeesTheShopsCustomers() {
        t.signIn("Test Manager")
        t.open("customers")
        t.waitFor("Maria Santos")
        assert(t.shown("Jose Reyes"))
    }

    @Test
    fun aNewCustomerWithATakenEmailIsRefusedThenSavedAndEdited() = runBlocking {
        val m = model()
        m.edit(null)
        val e = m.editor!!
        e.consent = true
        e.firstName = "Lito"
        e.lastName = "Lapid"
        // An email already taken, written in a different letter case, is refused on the email
        // field and the editor stays open.
        e.email = "MARIA.SANTOS@example.ph"
        m.save(e)
        assert(m.editorOpen && e.error("email") != null)
        e.email = "lito@example.ph"
        m.save(e)
        assert(!m.editorOpen)
        // The saved customer is found in the reloaded list by last name to get its id.
        val id = m.list!!.rows.first { it.lastName == "Lapid" }.personId
        m.edit(id)
        m.editor!!.phone = "0917 000 1111"
        m.save(m.editor!!)
        assert(m.list!!.rows.first { it.personId == id }.phoneNumber == "0917 000 1111")
    }

    @Test
    fun tickedCustomersAreEmailedThenDeleted() = runBlocking {
        val m = model()
        val ids = m.list!!.rows.filter { it.lastName in listOf("Santos", "Cruz") }.map { it.personId }
        m.email(app.activity, ids)
        // Robolectric keeps the intent the model started, so the test reads it instead of any mail
        // app opening.
        val sent = shadowOf(app.activity).nextStartedActivity
        assert(sent.action == Intent.ACTION_SENDTO && sent.data.toString() == "mailto:maria.santos@example.ph")
        m.delete(ids)
        assert(m.list!!.rows.none { it.personId in ids })
    }

    @Test
    fun aSpecialBuyersCodeIsChosenKeptAndPricedAtTheRegister() = runBlocking {
        val m = model()
        val id = m.list!!.rows.first { it.lastName == "Reyes" }.personId
        m.edit(id)
        m.editor!!.chooseCode("SC")
        m.save(m.editor!!)
        m.edit(id)
        // The discount filled in when the code was chosen is still there after reopening. On
        // failure, the message shows the discount.
        assert(m.editor!!.code == "SC" && m.editor!!.discount == "20.00") { m.editor!!.discount }
        val register = RegisterService.of(t.started())
        register.addItem("4800010050015") // cooking oil 119.00, VAT included
        // Choosing the customer applies the buyer's code to the sale on the register.
        val page = register.selectCustomer(id).page
        // 119 / 1.12 = 106.25 without VAT, less 20%.
        assert(page.buyer!!.required && page.totals.total == "85.00" && page.vatExempt) { page.totals }
    }
}
