/*
 * Tests the pairing pages through the UI against an Office process, which is started before each
 * test and closed after it. pairStart taps the start button until a given page's field shows. The
 * first test gives a link without its shop part, then the office's full link, and saves it. The
 * second test saves the link first, so pairing opens at the code. It then tries a wrong and a
 * right code, signs in, waits for the download and starts selling.
 */
package com.obrevik.posv3.sync

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.PairedShop
import com.obrevik.posv3.shop.sync.SyncSettings
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SyncTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)
    private lateinit var office: Office

    @Before
    fun start() {
        // Started per test, so the link and pairing code come from a fresh office.
        office = Office()
    }

    @After
    fun stop() {
        office.close()
    }

    /**
     * A getter, so each read opens the paired shop from the app's files dir as it is at that
     * moment.
     */
    private val paired get() = PairedShop.of(ApplicationProvider.getApplicationContext<Context>().filesDir)

    /** Taps the test shop's "pair" until [page]'s field shows: the launch curtain takes taps until it wipes away. */
    private fun pairStart(page: String) = app.waitUntil(120_000) {
        // The start button is tapped only while it is shown; the loop ends once the page's tagged
        // field exists.
        if (t.tagged("PairStart")) app.onNodeWithTag("PairStart").performClick()
        t.tagged(page)
    }

    @Test
    fun aLinkWithoutItsShopIsRefusedAndTheOfficesLinkShowsItsShop() {
        pairStart("SetupLink")
        // removeSuffix("shop/") drops the shop part of the link, which the page must refuse.
        t.type("SetupLink", office.link.removeSuffix("shop/"))
        t.click(Words.t("next"))
        t.waitFor(Words.t("link_no_shop_part"))
        t.type("SetupLink", office.link)
        t.click(Words.t("next"))
        t.waitFor(Office.SHOP)
        t.click(Words.t("save"))
        t.waitForTag("PairCode")
        // Saving stores the office's full link in the paired shop's settings.
        assert(paired.settings().shopLink == office.link)
    }

    @Test
    fun aCodeFromTheOfficePairsThenTheFirstSignInCopiesTheShopAndSellingStarts() {
        // With settings already saved, the pair start goes straight to the code page.
        paired.save(SyncSettings(shopLink = office.link, shopName = Office.SHOP))
        pairStart("PairCode")
        t.type("PairCode", "AAAA-BBBB")
        t.click(Words.t("next"))
        t.waitFor(Words.t("pair_refused_code"))
        t.type("PairCode", office.code)
        t.click(Words.t("next"))
        t.waitForTag("PairUsername")
        t.type("PairUsername", "ana")
        t.type("PairPassword", "ana-pass-1")
        t.click(Words.t("next"))
        // The done message is checked with the counts this office's shop gives.
        t.waitFor(Words.t("download_done", 3, 2, 3))
        t.click(Words.t("start_selling"))
        app.waitUntil(60_000) { t.tagged("SyncBadge") }
        // The shop counts as ready once selling has started.
        assert(paired.ready())
    }
}
