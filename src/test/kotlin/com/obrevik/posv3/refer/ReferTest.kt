/*
 * Two Robolectric test classes check the refer page against an `Office` that each test creates and
 * closes. `ReferTest` drives `ReferModel` directly over a paired session: it loads the page,
 * checks its counts, copies the link to the clipboard, draws it as a QR code and saves a GCash
 * account. `ReferPageTest` walks the app from its start through the pair page to the refer page
 * and catches the share intent. That second walk needs the saved `PairedShop` settings, the
 * pairing code and a sign-in before the menus appear.
 */
package com.obrevik.posv3.refer

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.SyncSettings
import com.obrevik.pos.core.qrCode
import com.obrevik.posv3.sync.Office
import com.obrevik.posv3.ui.refer.ReferModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Refer a shop on a device paired with the office stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReferTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own `Office`, and `stop` closes
     * it afterwards.
     */
    private val office = Office()

    @After
    fun stop() = office.close()

    /**
     * A getter, so the application context is read again at each use rather than held from
     * construction.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theReferralPageComesFromTheOfficeAndItsLinkIsCopiedAndDrawnAsAQrCode() = runBlocking {
        // `load` must run before `state.screen` is read; a null screen fails the test at the `!!`
        // below.
        val model = ReferModel(office.paired(context))
        model.load()
        val page = model.state.screen!!
        // Two of the three referrals signed up: the first level, three to go to the next.
        assert(page.counted == 2L && page.level != null && page.next!!.toGo == 3L && page.referrals.size == 3) { "$page" }
        assert(page.levels.count { it.earned } == 1 && page.totals.waiting == 50000L)
        val link = page.link!!
        // `copy` writes the link to the system clipboard, which Robolectric keeps, and counts the
        // copy in `copied`.
        model.copy(context, link)
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assert(clip.getItemAt(0).text == link && model.copied == 1)
        val qr = qrCode(link)
        // The code has `size` × `size` cells, so `dark` holds one entry per cell; for example, a
        // size of 25 gives 625 entries.
        assert(qr.size > 20 && qr.dark.size.toLong() == qr.size * qr.size)
    }

    @Test
    fun theGcashAccountIsCheckedHereThenSavedByTheOffice() = runBlocking {
        // One session serves both models, so the second model's `load` reads what the office kept
        // from the first.
        val session = office.paired(context)
        val model = ReferModel(session)
        model.load()
        // A blank name and this number are both refused before anything reaches the office, so
        // `saved` stays null.
        model.typeName(" ")
        model.typeNumber("0817 123 4567")
        model.saveGcash()
        assert(model.nameError != null && model.numberError != null && model.saved == null)
        model.typeName("Ana Reyes")
        model.typeNumber("0917 123 4567")
        model.saveGcash()
        // The number is stored without its spaces: "0917 123 4567" becomes "09171234567".
        assert(model.saved != null && model.state.screen!!.gcashNumber == "09171234567") { "${model.formError}" }
        // The office kept it: a fresh page shows it.
        val again = ReferModel(session)
        again.load()
        assert(again.number == "09171234567" && again.name == "Ana Reyes")
    }
}

/** The refer page from the app's start on a device paired through the pair page: its link shared. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReferPageTest {
    /**
     * The rule launches `MainActivity` for each test.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)
    private lateinit var office: Office

    @Before
    fun start() {
        // A fresh office is made per test here, before the app reaches the pair page.
        office = Office()
    }

    @After
    fun stop() = office.close()

    @Test
    fun theReferralLinkIsSharedFromThePage() {
        // Saving the office's link and shop name before pairing points the pair page at this
        // office.
        PairedShop.of(ApplicationProvider.getApplicationContext<Context>().filesDir).save(SyncSettings(shopLink = office.link, shopName = Office.SHOP))
        // Loops for up to two minutes, pressing `PairStart` whenever it shows, and stops once the
        // `PairCode` field is there.
        app.waitUntil(120_000) {
            if (t.tagged("PairStart")) app.onNodeWithTag("PairStart").performClick()
            t.tagged("PairCode")
        }
        t.type("PairCode", office.code)
        t.click(Words.t("next"))
        t.waitForTag("PairUsername")
        t.type("PairUsername", "ana")
        t.type("PairPassword", "ana-pass-1")
        t.click(Words.t("next"))
        t.waitFor(Words.t("download_done", 3, 2, 3))
        t.click(Words.t("start_selling"))
        t.waitForTag("PersonMenu")
        app.onNodeWithTag("PersonMenu").performClick()
        t.waitForTag("ReferMenu")
        app.onNodeWithTag("ReferMenu").performClick()
        t.waitForTag("ReferShare")
        app.onNodeWithTag("ReferShare").performClick()
        // The share button starts a chooser; the intent that carries the link sits inside it as
        // `EXTRA_INTENT`.
        val chooser = shadowOf(app.activity).nextStartedActivity
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assert(sent.getStringExtra(Intent.EXTRA_TEXT) == office.link + "join?ref=SAMPA8") { "$sent" }
    }
}
