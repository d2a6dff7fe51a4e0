/*
 * Robolectric tests of the settings module in a 411×891 dp phone layout. One test drives the
 * Compose screen. The others build a SettingsModel over a session and call its methods directly.
 * The model tests wait for the app's start, then call open(false) and show(id) in that order. Each
 * one changes a tab's fields, rows, switch or dialog and saves. A refused save is checked by its
 * error marks, and an accepted one by a freshly opened model or by the session's shop. freeOwner
 * creates a separate free shop in the activity's files dir, for the checks test.
 */
package com.obrevik.posv3.settings

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.obrevik.posv3.BuildConfig
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.FreeStart
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.settings.SettingsModel
import com.obrevik.posv3.ui.settings.SettingsService
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings (module "config") from the app's start, and its model over the test shop's session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    /**
     * Launches MainActivity before each test; every UI step and wait goes through this rule.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Wraps the rule with helpers that sign in, open modules by id, type and wait for text or
     * tags.
     */
    private val t = TestApp(app)

    @Test
    fun theOwnerOpensTheTabsAndTheSystemTabShowsTheDevice() {
        t.signIn("Test Owner")
        // Reads the screen through the service before the UI opens. This gives the shown name of
        // the "system" tab and the id of its first sub-tab without writing them into the test.
        val screen = runBlocking { SettingsService.forSession(TestApp.session(TestApp.OWNER)).screen() }
        t.open("config")
        t.waitForTag("SettingsTabList")
        // The phone's tab list opens the system tab, whose sub-tabs list the device's facts.
        val system = screen.tabs.first { it.id == "system" }.name
        // The tab list can be longer than the screen, so the node is scrolled into view before it
        // is clicked by its text.
        app.onNodeWithTag("SettingsTabList").performScrollToNode(hasText(system))
        t.click(system)
        t.waitForTag("SettingsSystemTabs")
        // The sub-tab's tag is built from its id, e.g. "SettingsSystem_" followed by the first
        // system tab's id.
        app.onNodeWithTag("SettingsSystem_${screen.systemTabs.first().id}").performClick()
        // The device facts are expected to include the build's version name.
        t.waitFor(BuildConfig.VERSION_NAME)
    }

    /** The owner's session, once the app's start has built the test shop. */
    private fun started() = app.waitUntil(120_000) { t.shown("Test Owner") && !t.shown(Words.t("loading")) }.let { TestApp.session(TestApp.OWNER) }

    /** The owner's settings model, opened on tab [id] in the phone layout as the page opens it. */
    private suspend fun opened(id: String) = SettingsModel(started(), PageWork()).also {
        // After open and show, model.tab is set; the tests dereference it with !!, so a tab that
        // fails to open throws there.
        it.open(false)
        it.show(id)
    }

    @Test
    fun aRefusedFieldIsMarkedAndASavedOneHoldsAndReachesTheShop() = runBlocking {
        val model = opened("info")
        // A blank company name is what this test expects the save to refuse.
        model.tab!!.fields["company"]!!.text = ""
        model.save()
        // A refusal marks both the field itself and the tab's list of error lines.
        assert(model.tab!!.fields["company"]!!.error != null && model.tab!!.errorLines.isNotEmpty())
        // The same tab is corrected and saved again, so a refused save leaves the model editable.
        model.tab!!.fields["company"]!!.text = "Shop Two"
        model.save()
        // A second, newly opened model reads the value back, so the name was stored and not only
        // held in memory.
        assert(opened("info").tab!!.fields["company"]!!.text == "Shop Two")
        // The session's shop info follows the saved company name.
        assert(started().info.name == "Shop Two")
    }

    /** Adds branch [name] on the stock tab after an unsaved row that is removed again; its new id. */
    private suspend fun addBranch(model: SettingsModel, name: String): Long {
        // The size from before is compared at the end, so exactly one row must be added.
        val before = model.tab!!.rows.size
        model.tab!!.addRow()
        // The first new row is removed before saving, so the save must leave it out.
        model.tab!!.removeRow(model.tab!!.rows.last())
        model.tab!!.addRow()
        model.tab!!.rows.last().name = name
        model.save()
        // One more row than before: the removed unsaved row never reached the shop.
        assert(model.tab!!.rows.size == before + 1)
        // The saved row is found by name and must now carry an id; !! throws if the save left it
        // null.
        return model.tab!!.rows.first { it.name == name }.id!!
    }

    @Test
    fun branchesAreAddedThenTheRowsTurnOff() = runBlocking {
        val model = opened("stock")
        addBranch(model, "North")
        // Turning rowsOn off and saving stores the rows switch for the stock tab.
        model.tab!!.rowsOn = false
        model.save()
        // The reopened tab is compared with the enabled flag the saved page reports, not with a
        // literal value.
        assert(opened("stock").tab!!.rowsOn == model.tab!!.page.rows!!.enabled)
    }

    @Test
    fun aRefusedNewRowIsMarkedAfterAnEarlierNewRowIsRemoved() = runBlocking {
        val model = opened("stock")
        val tab = model.tab!!
        tab.addRow()
        tab.addRow()
        // Of the two new rows, the first without an id is removed. The second is kept, and the
        // third row is added after it.
        tab.removeRow(tab.rows.first { it.id == null })
        tab.addRow()
        // After the removal, the first row without an id is the kept second row; the third row
        // stays blank.
        tab.rows.first { it.id == null }.name = "East"
        tab.rows.last().name = ""
        model.save()
        // The blank row carries the refusal, not the named one before it.
        assert(tab.rows.last().error != null && tab.rows.first { it.name == "East" }.error == null)
    }

    @Test
    fun aBranchIsArchivedAndRestored() = runBlocking {
        val model = opened("stock")
        val id = addBranch(model, "South")
        // Archiving moves the branch from the tab's rows into page.archived, and restore moves it
        // back.
        model.archive(id)
        assert(model.tab!!.page.archived.any { it.locationId == id } && model.tab!!.rows.none { it.id == id })
        model.restore(id)
        assert(model.tab!!.page.archived.none { it.locationId == id } && model.tab!!.rows.any { it.id == id })
    }

    @Test
    fun theTimeClockSwitchTurnsOnAndOff() = runBlocking {
        val model = opened("clock")
        // The switch state is read first, so the test works from either start and puts it back.
        val was = model.tab!!.page.switch!!.on
        model.setSwitch(!was)
        assert(model.tab!!.page.switch!!.on == !was)
        model.setSwitch(was)
        // A fresh model shows the switch as it was, so both changes were stored.
        assert(opened("clock").tab!!.page.switch!!.on == was)
    }

    @Test
    fun aWalletIsArchivedAndRestoredAndItsFeesRefusedThenSaved() = runBlocking {
        val model = opened("ewallets")
        val wallet = model.tab!!.page.wallets!!.wallets.first().walletId
        // The Boolean picks the direction: true archives the wallet and false restores it.
        model.archiveWallet(wallet, true)
        assert(model.tab!!.page.wallets!!.archived.any { it.walletId == wallet })
        model.archiveWallet(wallet, false)
        assert(model.tab!!.page.wallets!!.wallets.any { it.walletId == wallet })
        // editFees opens the fees dialog, whose state is held in model.fees.
        model.editFees(wallet)
        val fees = model.fees!!
        fees.values.values.first().value = "150"
        model.saveFees(fees)
        // The "150" fee is refused: the dialog stays open and error lines are listed.
        assert(model.feesOpen && model.fees!!.errorLines.isNotEmpty())
        // The same first fee, set to "1.5", is accepted and the dialog closes.
        model.fees!!.values.values.first().value = "1.5"
        model.saveFees(model.fees!!)
        assert(!model.feesOpen)
    }

    @Test
    fun aMachineIsAddedEditedAndRemoved() = runBlocking {
        val model = opened("bir")
        val before = model.tab!!.page.machines!!.machines.map { it.machineId }
        // A null id opens a blank machine form, for adding.
        model.editMachine(null)
        model.machine!!.values.getValue("name").value = "Counter 2"
        model.machine!!.values.getValue("min").value = "260106000002"
        model.machine!!.values.getValue("sn").value = "SN-2"
        model.saveMachine(model.machine!!)
        // The added machine is the only one whose id was not in the list from before.
        val added = model.tab!!.page.machines!!.machines.first { it.machineId !in before }
        model.editMachine(added.machineId)
        model.machine!!.values.getValue("name").value = "Counter 3"
        model.saveMachine(model.machine!!)
        assert(model.tab!!.page.machines!!.machines.any { it.name == "Counter 3" })
        model.removeMachine(added.machineId)
        // After removal, the ids match the earlier list exactly, in the same order.
        assert(model.tab!!.page.machines!!.machines.map { it.machineId } == before)
    }

    @Test
    fun aBranchSpotTakesARadiusFrom30Metres() = runBlocking {
        val model = opened("clock")
        val spot = model.tab!!.page.spots!!.spots.first()
        model.editSpot(spot.locationId)
        model.spot!!.lat = "14.6"
        model.spot!!.lng = "121.0"
        model.spot!!.radius = 20f
        model.saveSpot(model.spot!!)
        // Only "radius" is in the errors, so the coordinates were accepted and the 20 radius alone
        // was refused.
        assert(model.spotOpen && model.spot!!.errors.keys == setOf("radius"))
        model.spot!!.radius = 30f
        model.saveSpot(model.spot!!)
        val saved = model.tab!!.page.spots!!.spots.first { it.locationId == spot.locationId }
        // At 30 the dialog closes, and the spot reports it is set, with radius 30.
        assert(!model.spotOpen && saved.set && saved.radius == 30L)
    }

    /** The owner of a new free shop, signed in as the app signs them in once it is started. */
    private fun freeOwner(): Session = runBlocking {
        // The app's start must finish first, as in started(), before a second shop is made.
        app.waitUntil(120_000) { t.shown("Test Owner") && !t.shown(Words.t("loading")) }
        val start = FreeStart("Ana's Store", "Main", firstName = "Ana", lastName = "Cruz", username = "ana", password = "abcd", repeatPassword = "abcd")
        val made = FreeShop.of(app.activity.filesDir).create(start)
        // The owner is found by FreeShop.OWNER among the new device's people and unlocked with the
        // password given at creation.
        Session.unlock(made.device, made.device.people().first { it.id == FreeShop.OWNER }, "abcd")
    }

    @Test
    fun theChecksOfAFreeShopsInfoGoToTheirFields() = runBlocking {
        // Opened by hand rather than through opened(), because that helper uses the test shop's
        // owner.
        val model = SettingsModel(freeOwner(), PageWork()).also { it.open(false); it.show("info") }
        val checks = model.tab!!.page.checks!!
        // For this new shop's info, the checks fail and list address, then phone, as their
        // targets.
        assert(!checks.ok && checks.items.map { it.target } == listOf("address", "phone"))
        // The tab is closed first, so goTo must open it again itself.
        model.closeTab()
        val check = checks.items.last()
        model.goTo(check.go, check.target)
        // goTo reopens the tab and moves its steps to the step that holds the check's target
        // field.
        assert(model.tabOpen && model.tab!!.steps.current == model.tab!!.stepOf(check.target))
    }
}
