/*
 * Tests a device paired with an Office process. Each test instance starts its own Office and
 * closes it after the test. Each test pairs through office.paired, which signs in "ana", copies
 * the shop down and starts selling. The tests then cover a sale pushed and a price pulled in sync
 * rounds, with the badge kind after each. They also cover another person signing in online and
 * unlocking offline within a time limit, and a web pass opening an office page signed in.
 */
package com.obrevik.posv3.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.obrevik.pos.core.CompleteResult
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopServer
import com.obrevik.posv3.shop.sync.DeviceKeys
import com.obrevik.posv3.shop.sync.OfficeTrust
import com.obrevik.posv3.shop.sync.SetupFlow
import com.obrevik.posv3.ui.common.WebPass
import java.net.URL
import com.obrevik.posv3.shop.sync.BadgeKind
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.SyncBadge
import com.obrevik.posv3.ui.register.RegisterService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A device paired with the office stand-in, through the pair page's own work, and what it does then. */
@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Office process with its
     * own link and code.
     */
    private val office = Office()

    @After
    fun stop() = office.close()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aSaleReachesTheOfficeAndTheOfficesPriceReachesTheDeviceWhileTheBadgeSaysHowItWent() = runBlocking {
        val session = office.paired(context)
        val sync = session.sync!!
        val register = RegisterService.of(session)
        register.addItem("4800016644580")
        register.addPayment("Cash", "20")
        // The cast throws if the sale was not saved.
        val sale = (register.complete(null).result as CompleteResult.Saved).document
        val round = sync.round()
        // One document is pushed and none is left unsent after the round.
        assert(round.pushed == 1 && round.status.unsent == 0L) { round }
        assert(SyncBadge.describe(round, Office.SHOP).kind == BadgeKind.Online)
        // Only the digits of the shown total are kept, e.g. "12.50" becomes 1250, to match the
        // office's number.
        val total = sale.totals.total.filter { it.isDigit() }.toLong()
        assert(office.ask("sales") == "sales 1 total $total") { sale.totals }

        // The office changes item 1's price to 1250; the next round pulls that one change.
        office.ask("price 1 1250")
        assert(sync.round().pulled == 1)
        // The pulled price shows on a newly added line as "12.50".
        assert(register.addItem("4800016644580").page.lines.last().price == "12.50")

        // With the office process ended, the next round cannot reach it, and the badge turns
        // Offline.
        office.close()
        assert(SyncBadge.describe(sync.round(), Office.SHOP).kind == BadgeKind.Offline)
    }

    @Test
    fun aPersonNewHereSignsInOnlineAndMayUnlockOfflineForThirtyDays() = runBlocking {
        // The session from pairing is closed at once; the paired shop's files stay in place.
        office.paired(context).close()
        val shop = PairedShop.of(context.filesDir)
        val settings = shop.settings()
        // As the app opens a paired shop at its start.
        val device = Session.open(shop.file, ShopServer(settings) { DeviceKeys.open(context, settings.deviceKeyName!!) })
        // A wrong password gives no session and an error of "password".
        val (none, refused) = SetupFlow.signInOnline(device.server!!.client(), device.device, "cora", "wrong")
        assert(none == null && !refused.ok && refused.error == "password")
        val (opened, cora) = SetupFlow.signInOnline(device.server!!.client(), device.device, "cora", "cora-pass-1")
        opened!!.close()
        // Unlocking at 29 days (29 × 86400 = 2,505,600 s) after signing in still works.
        device.device.unlock(cora.personId, "cora-pass-1", cora.signedInAt + 29 * 86400L)!!.close()
        // At 30 days (2,592,000 s), unlocking throws instead of returning.
        val late = runCatching { device.device.unlock(cora.personId, "cora-pass-1", cora.signedInAt + 30 * 86400L) }
        assert(late.exceptionOrNull() is PosException.SignInExpired) { late }
    }

    @Test
    fun anOfficePageOpensSignedInThroughAWebPass() = runBlocking {
        val opened = WebPass.link(office.paired(context), "training")
        assert(opened.signedIn && opened.url!!.startsWith(office.link + "pass/")) { opened }
        // OfficeTrust.apply is needed on the connection for it to accept the office's certificate,
        // which Office set through a system property.
        val page = URL(opened.url).openConnection().also { OfficeTrust.apply(it) }.getInputStream().use { String(it.readBytes()) }
        // The page is expected to name Ana Reyes, the person signed in through pairing.
        assert("Ana Reyes" in page)
    }
}
