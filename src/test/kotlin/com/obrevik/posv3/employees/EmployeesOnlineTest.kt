/*
 * Checks employees and settings on a device paired with an in-process office. One test adds, edits
 * and deletes an employee through the model while paired. It then reopens the device file without
 * the office and checks that the page only shows the list. The other tests follow links the app
 * hands to the browser: each signed fetch finishes on the main looper, and browsed pumps that
 * looper until an activity starts, then returns its URL. The office is closed after each test.
 */
package com.obrevik.posv3.employees

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.openOfficePage
import com.obrevik.posv3.ui.employees.EmployeesModel
import com.obrevik.posv3.ui.settings.SettingsModel
import com.obrevik.posv3.ui.settings.onEwallet
import com.obrevik.posv3.ui.settings.openSettingsLink
import com.obrevik.posv3.ui.settings.webOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The employees of a device paired with the office stand-in: kept by the office, brought back by sync. */
@RunWith(RobolectricTestRunner::class)
class EmployeesOnlineTest {
    /**
     * A new office for each test instance, closed in stop after each test.
     */
    private val office = Office()

    @After
    fun stop() = office.close()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theOfficesJobsAddEditAndDeleteComeBackBySyncAndWithoutTheOfficeThePageOnlyShows() = runBlocking {
        val session = office.paired(context)
        val m = EmployeesModel(session, PageWork()).also { it.open() }
        m.edit(null)
        val e = m.editor!!
        // The office's own jobs: its people are owners, cashiers and managers.
        assert(e.form.roles.map { it.role }.toSet() == setOf("owner", "cashier", "manager", "custom")) { e.form.roles }
        e.firstName = "Nina"
        e.lastName = "Ramos"
        e.username = "nina"
        e.password = "secret123"
        e.repeatPassword = "secret123"
        e.pick("cashier")
        // Ticks every branch the editor offers.
        e.branches.forEach { (b, _) -> e.tickBranch(b.locationId, true) }
        m.save(e)
        assert(!m.editorOpen) { e.errors.toString() + e.fieldErrors }
        val id = m.list!!.rows.first { it.lastName == "Ramos" }.personId
        assert(id == 104L) { id }

        m.edit(id)
        // The office refuses an empty first name, as the app's own check does, on its field.
        Words.load(context)
        m.editor!!.firstName = ""
        m.save(m.editor!!)
        assert(m.editorOpen && m.editor!!.error("first_name") == "First name is required.") { m.editor!!.fieldErrors }
        m.editor!!.firstName = "Nina"
        m.editor!!.lastName = "Santos"
        m.save(m.editor!!)
        assert(m.list!!.rows.any { it.personId == id && it.lastName == "Santos" }) { m.list.toString() }
        m.delete(listOf(id))
        assert(m.list!!.rows.none { it.personId == id }) { m.list.toString() }

        session.close()
        // The device file is reopened after the session closes, and the person is unlocked
        // directly with their password.
        val device = Session.open(session.device.file)
        val alone = Session.unlock(device, device.people().first { it.id == 101L }, "ana-pass-1")
        val shown = EmployeesModel(alone, PageWork()).also { it.open() }
        // Without the office the page is marked online-only and offers no changes, yet it still
        // shows the rows kept on the device.
        assert(shown.onlineOnly && !shown.changes && shown.list!!.rows.isNotEmpty())
    }

    /** The page the app handed to the browser, once its signed fetch is through on the main thread. */
    private fun browsed(): String {
        // Gives up after 200 rounds of 50 ms, about ten seconds.
        repeat(200) {
            // Runs queued main-thread work so the fetch's result can start the browser activity.
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first started activity's data URL. Robolectric hands out each started
            // activity once, so a later call sees only what started after.
            shadowOf(context as Application).nextStartedActivity?.let { return it.dataString!! }
            Thread.sleep(50)
        }
        error("nothing opened")
    }

    @Test
    fun theOfficesEmployeesPageAndASettingsTabOpenSignedIn() {
        val session = runBlocking { office.paired(context) }
        openOfficePage(context, session, "employees")
        // The page opens through the office's pass link, with the page name as next.
        assert(browsed().let { it.startsWith(office.link + "pass/") && it.endsWith("next=employees") })
        openSettingsLink(context, session, webOf(session, "config/tab/general"))
        // A nested path is URL-encoded in next, with each slash as %2F.
        assert(browsed().let { it.startsWith(office.link + "pass/") && it.endsWith("next=config%2Ftab%2Fgeneral") })
    }

    @Test
    fun aPairedDevicesSettingsAreRefusedAndItsWalletsSentToTheWebPage() {
        val session = runBlocking { office.paired(context) }
        val model = SettingsModel(session, PageWork())
        runBlocking {
            model.open(false)
            // archiveWallet is tried on a read-only device, and the toast carries the refusal.
            model.archiveWallet(1, true)
        }
        assert(model.readOnly && model.toast?.message == Words.t("settings_read_only")) { model.toast.toString() }
        // Wallet 1 sends the browser to the office's ewallets tab, with no pass link in front.
        onEwallet(model, session, CoroutineScope(Dispatchers.Main), Dispatchers.Main, context, 1)
        assert(browsed() == office.link + "config/tab/ewallets")
    }
}
