/*
 * Checks employees on the device. In the running app a manager sees them. Through the model,
 * employees are added, edited, emailed and deleted over one lazily started session. addNina walks
 * the wizard: the first step with no name fails on first_name, then the filled form is saved. The
 * signIn helper reopens the device file and unlocks the named person, so each check reads what was
 * written to the device: the people list, the password, and the menu built from permissions.
 */
package com.obrevik.posv3.employees

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.shop.PeopleList
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.employees.EmployeesModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EmployeesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    /**
     * Lazy, so every helper within one test shares the same started session.
     */
    private val session by lazy { t.started() }

    private fun model() = EmployeesModel(session, PageWork()).also { runBlocking { it.open() } }

    /** [name] signed in on this device with [password], as the sign-in page does. */
    private fun signIn(name: String, password: String): Session = runBlocking {
        // Opening the file again reads what the model saved, not the live session's state.
        val device = Session.open(session.device.file)
        Session.unlock(device, device.people().first { it.name == name }, password)
    }

    /** Adds Nina as a cashier through the wizard's first check and the save; returns her id. */
    private fun addNina(m: EmployeesModel): Long = runBlocking {
        m.edit(null)
        val e = m.editor!!
        // Step 0 is checked before any field is filled, so the first-name error has to appear.
        m.next(e, 0)
        assert(e.fieldErrors.containsKey("first_name"))
        e.firstName = "Nina"
        e.lastName = "Ramos"
        e.email = "nina@example.ph"
        e.username = "nina"
        e.password = "secret123"
        e.repeatPassword = "secret123"
        e.pick("cashier")
        e.branches.forEach { (b, _) -> e.tickBranch(b.locationId, true) }
        m.save(e)
        assert(!m.editorOpen) { e.errors.toString() + e.fieldErrors }
        m.list!!.rows.first { it.lastName == "Ramos" }.personId
    }

    @Test
    fun theManagerSeesTheShopsEmployees() {
        t.signIn("Test Manager")
        t.open("employees")
        // Matched as a substring of the shown text.
        t.waitFor("Test Purchaser", substring = true)
    }

    @Test
    fun aNewEmployeeIsRememberedAndSignsInWithTheGivenPassword() {
        val id = addNina(model())
        assert(PeopleList.load(session.device.file).any { it.id == id && it.username == "nina" })
        // The new password works through a fresh unlock and gives back the same person id.
        assert(signIn("Nina Ramos", "secret123").person.id == id)
    }

    @Test
    fun anEditedEmployeesMenuFollowsTheSavedPermissions() = runBlocking {
        val m = model()
        val id = addNina(m)
        // The new cashier's menu has no expenses entry until that permission is turned on and
        // saved.
        assert(signIn("Nina Ramos", "secret123").menu.none { it.moduleId == "expenses" })
        m.edit(id)
        val e = m.editor!!
        e.turn("expenses", true)
        m.save(e)
        assert(signIn("Nina Ramos", "secret123").menu.any { it.moduleId == "expenses" })
    }

    @Test
    fun tickedEmployeesAreEmailedThenDeletedAndForgotten() = runBlocking {
        val m = model()
        val id = addNina(m)
        m.email(app.activity, listOf(id))
        assert(shadowOf(app.activity).nextStartedActivity.data.toString() == "mailto:nina@example.ph")
        m.delete(listOf(id))
        assert(m.list!!.rows.none { it.personId == id })
        // Deleting also removes the person from the device's people list, not just from the page.
        assert(PeopleList.load(session.device.file).none { it.id == id })
    }
}
