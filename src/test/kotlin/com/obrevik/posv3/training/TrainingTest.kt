/*
 * Training tests. TrainingTest opens the local training screen through the UI and finds the offer
 * card. TrainingOfficeTest runs against an Office process, fresh for each test instance and closed
 * after it. Its model is built over a session from office.paired, and its screen comes from the
 * source function. load() fills model.state. Sending the form either sets field errors and keeps
 * model.form, or clears the form and shows the new request. cancel moves a request to the earlier
 * list.
 */
package com.obrevik.posv3.training

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.shop.sync.OfficeTrust
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.common.WebPass
import com.obrevik.posv3.ui.training.TrainingModel
import com.obrevik.posv3.ui.training.TrainingService
import java.net.URL
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.ui.common.ModuleWords
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Training without an office: the local screen with the offer card and no requests. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TrainingTest {
    /**
     * Launches MainActivity before the test; TestApp drives it.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theLocalTrainingScreenShowsTheOfferCard() {
        t.signIn("Test Manager")
        t.open("training")
        // Without an office, the screen shows the card's text.
        t.waitFor(ModuleWords.l("rpos_training_card_text"))
    }
}

/** Training on a device paired with the office stand-in: its requests, asking for one and cancelling it. */
@RunWith(RobolectricTestRunner::class)
class TrainingOfficeTest {
    /**
     * A new Office process for each test, closed by stop().
     */
    private val office = Office()

    @After
    fun stop() = office.close()

    /**
     * The model calls source with a session and a second value to get its screen; here that is the
     * training service's screen for the paired session.
     */
    private suspend fun model() = TrainingModel(office.paired(ApplicationProvider.getApplicationContext()), TrainingService.FILES,
        source = { s, f -> TrainingService.forSession(s).screen(f) })

    @Test
    fun theOfficesEarlierRequestShowsAndItsFormIsOffered() = runBlocking {
        val model = model()
        model.load()
        val screen = model.state.screen!!
        // The screen came from the office: there is no open request and no offer card.
        assert(model.state.live && screen.open == null && screen.card == null) { "$screen" }
        // The office already holds one earlier request, done, and the form offers at least one
        // track.
        assert(screen.earlier.single().status == "done" && screen.form!!.tracks.isNotEmpty())
    }

    @Test
    fun aRequestInFourStepsIsCheckedSentAndCancelled() = runBlocking {
        val model = model()
        model.load()
        // openForm sets model.form, which send reads.
        model.openForm()
        val form = model.form!!
        // Tomorrow's date is one of the values the office is expected to refuse.
        form.dates[0] = LocalDate.now(ZoneOffset.UTC).plusDays(1).toString()
        form.contactPhone = "12345"
        // With staff count left empty and a short phone, all three fields come back with errors.
        model.send()
        // The office refuses a day too soon, no staff count and the phone; the steps they sit on are marked.
        assert(form.fieldErrors.keys.containsAll(listOf("dates_0", "participants", "contact_phone"))) { form.fieldErrors }
        // Five days ahead, with an address, four participants and a full phone number, the request
        // is accepted.
        form.dates[0] = LocalDate.now(ZoneOffset.UTC).plusDays(5).toString()
        form.address = "12 Rizal St"
        form.participants = "4"
        form.contactPhone = "0917 123 4567"
        model.send()
        val open = model.state.screen!!.open!!
        // The form is cleared, and both the open request and the card show status "new".
        assert(model.form == null && open.status == "new" && model.state.screen!!.card!!.status == "new") { "$open" }
        // Cancelling removes the request from open and lists it among earlier ones as "cancelled".
        model.cancel(open.id)
        val after = model.state.screen!!
        assert(after.open == null && after.earlier.any { it.id == open.id && it.status == "cancelled" }) { "$after" }
    }

    @Test
    fun theOfficesTimesheetAndTrainingPagesOpenSignedIn() = runBlocking {
        val session = office.paired(ApplicationProvider.getApplicationContext())
        // Both office pages are opened through a web pass for the same session.
        for (page in listOf("timesheet", "training")) {
            val opened = WebPass.link(session, page)
            assert(opened.signedIn) { "$opened" }
            // OfficeTrust.apply lets the connection accept the office's certificate.
            val html = URL(opened.url).openConnection().also { OfficeTrust.apply(it) }.getInputStream().use { String(it.readBytes()) }
            // replaceFirstChar turns "timesheet" into the heading "<h2>Timesheet</h2>", which the
            // page must contain with Ana Reyes.
            assert("Ana Reyes" in html && "<h2>${page.replaceFirstChar { it.uppercase() }}</h2>" in html) { html }
        }
    }
}
