package com.obrevik.posv3.register

import android.print.IPrintManager
import android.print.PrintManager
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.obrevik.pos.core.CustomerFields
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.register.RegisterServiceTest.Companion.ANA
import com.obrevik.posv3.ui.customers.CustomersService
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/** The register from the app's start: the cashier's sales page over the test shop. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RegisterTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    /** Types into the text field inside the box tagged [tag] (the suggest fields tag their box). */
    private fun typeIn(tag: String, text: String) {
        val editable = hasSetTextAction() and hasAnyAncestor(hasTestTag(tag))
        // The field takes text once the register's service is bound.
        app.waitUntil(60_000) { app.onAllNodes(editable).fetchSemanticsNodes().isNotEmpty() }
        val field = app.onNode(editable)
        field.performTextClearance()
        field.performTextInput(text)
    }

    /** Clicks a button of the sale pane, scrolled into view first. */
    private fun press(text: String) {
        t.waitFor(text)
        app.onAllNodes(hasText(text) and hasClickAction()).onLast().performScrollTo().performClick()
    }

    /** Opens the sales page; with [drawer] the shift's drawer is opened first, as a cashier starts the day. */
    private fun openRegister(drawer: Boolean = true) {
        t.signIn("Test Cashier")
        t.open("sales")
        app.waitUntil(60_000) { t.shown(Words.t("cart_empty")) }
        if (!drawer) return
        t.waitForTag("CashAmount")
        t.type("CashAmount", "1000")
        t.click(Words.t("cash_card_open"))
        app.waitUntil(60_000) { !t.tagged("CashAmount") }
    }

    /** Saves the test shop's customer Ana Cruz with [change], before the register opens. */
    private fun saveAna(change: CustomerFields.() -> CustomerFields) {
        runBlocking {
            val customers = CustomersService.forSession(t.started())
            customers.save(ANA, customers.form(ANA).fields.change())
        }
    }

    /** Takes [amount] on the pay pane, finishes the sale and waits for its receipt. */
    private fun payAndFinish(amount: String) {
        typeIn("PayAmount", amount)
        press(Words.t("take_payment"))
        press(Words.t("finish_sale"))
        t.waitFor(Words.t("print"))
    }

    /** Signs out and the cashier comes back to the sales page: a new session over the same device file. */
    private fun signInAgain() {
        app.onNodeWithTag("PersonMenu").performClick()
        app.onAllNodes(hasText(Words.t("sign_out")))[0].performClick()
        t.signIn("Test Cashier")
        t.open("sales")
    }

    @Test
    fun aScannedSaleIsBroughtBackAfterSigningInAgain() {
        openRegister(drawer = false)
        // A keyboard-wedge scanner ends the code with a newline; what follows it stays in the box.
        typeIn("ScanBox", "4800361381123\nBre")
        t.waitFor("Bottled Water 500ml")
        app.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("ScanBox"))).assertTextContains("Bre")
        signInAgain()
        t.waitFor(Words.t("sale_recovery", 1))
        assert(t.shown("Bottled Water 500ml"))
    }

    @Test
    fun suggestionsAddAnItemAndAnUnknownCodeIsRefused() {
        openRegister(drawer = false)
        typeIn("ScanBox", "Bread")
        t.click("White Bread Loaf", substring = true)
        t.waitFor(Words.t("items_count_one", 1), substring = true)
        typeIn("ScanBox", "zzz")
        t.waitFor(Words.t("no_items_match", "zzz"))
        typeIn("ScanBox", "zzz\n")
        t.waitFor(Words.t("problem_invalid"))
    }

    @Test
    fun theDrawerOpensWithTheTypedCashAndTheLastReceiptPrintsAgain() {
        openRegister(drawer = false)
        t.click(Words.t("cash_card_reprint"))
        t.click(Words.t("new_sale"))
        t.waitForTag("CashAmount")
        t.type("CashAmount", "abc")
        t.click(Words.t("cash_card_open"))
        t.waitFor(Words.line("cashups_amount_number"))
        t.type("CashAmount", "1500")
        t.click(Words.t("cash_card_open"))
        app.waitUntil(60_000) { !t.tagged("CashAmount") }
    }

    @Test
    fun theTilesLayoutIsKeptForThePersonAndATapAddsTheItem() {
        openRegister()
        app.onNodeWithTag("RegisterLayoutToggle").performClick()
        t.waitForTag("RegisterTiles")
        typeIn("ScanBox", "Bread") // in tiles, typing searches the tiles
        t.waitForTag("Tile_3")
        app.onNodeWithTag("Tile_3").performClick()
        t.waitFor(Words.t("items_count_one", 1), substring = true)
        signInAgain()
        t.waitForTag("RegisterTiles")
        // Saved with Shop.setRegisterView, so nothing was left in the local store.
        assert(app.activity.getSharedPreferences("register", 0).all.isEmpty())
    }

    @Test
    fun aPaidSaleCompletesShowsItsReceiptAndANewSaleStarts() {
        openRegister()
        typeIn("ScanBox", "4800361381123\n")
        t.waitFor("Bottled Water 500ml")
        t.click(Words.t("pay"))
        t.waitForTag("PayAmount")
        payAndFinish("100")
        assert(t.shown("80.00", substring = true)) // the change
        val jobs = printJobs()
        t.click(Words.t("print"))
        app.waitUntil(10_000) { jobs.isNotEmpty() }
        assert(jobs.single().startsWith("Test Shop")) { jobs }
        t.click(Words.t("new_sale"))
        t.waitFor(Words.t("cart_empty"))
    }

    @Test
    fun aSpecialBuyersFinishedSaleShowsTheCustomerAndTheirIdOnTheReceipt() {
        saveAna { copy(discountCode = "SC") }
        openRegister()
        typeIn("ScanBox", "4800010050015\n")
        t.waitFor("Cooking Oil 1L")
        t.click(Words.t("pay"))
        typeIn("CustomerBox", "Cruz")
        t.click("Ana Cruz", substring = true)
        val label = Words.t("buyer_needed", "OSCA ID No.")
        app.waitUntil(60_000) { app.onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        app.onNode(hasSetTextAction() and hasText(label)).performTextInput("OSCA-7788")
        payAndFinish("100")
        assert(t.shown(Words.t("receipt_customer", "Ana Cruz")) && t.shown("OSCA ID No.: OSCA-7788"))
    }

    @Test
    fun aDiscountedLineShowsItsSubTotalOnTheReceipt() {
        saveAna { copy(discount = "10.00") }
        openRegister()
        typeIn("ScanBox", "4800010050015\n")
        t.waitFor("Cooking Oil 1L")
        typeIn("ScanBox", "4800010050015\n")
        t.click(Words.t("pay"))
        typeIn("CustomerBox", "Cruz")
        t.click("Ana Cruz", substring = true)
        payAndFinish("300")
        // 2 × 119.00 before the 10% discount; the discount row carries 214.20.
        assert(t.shown("238.00", substring = true) && t.shown("214.20", substring = true))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-qwerty")
    fun aKeyboardTabletShowsTheShortcutsAndEnterOnTheAmountPaysAndFinishes() {
        openRegister()
        t.click(Words.t("shortcuts"))
        t.waitFor(Words.t("shortcuts_keys"))
        t.click(Words.t("close"))
        typeIn("ScanBox", "4800361381123\n")
        t.waitFor("Bottled Water 500ml")
        typeIn("PayAmount", "100")
        app.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("PayAmount"))).performImeAction()
        t.waitFor(Words.t("print"))
        assert(t.shown("80.00", substring = true)) // the change
    }

    @Test
    fun cashPutInTheDrawerShowsInItsFigures() {
        openRegister()
        t.click(Words.t("drawer_in_out"))
        t.waitForTag("DrawerAmount")
        t.type("DrawerAmount", "250")
        app.onNodeWithTag("DrawerSave").performClick()
        app.waitUntil(60_000) {
            app.onAllNodes(hasTestTag("DrawerTotal") and hasText("250.00", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** The names of the jobs the activity's print manager is handed (Robolectric has no print service). */
    private fun printJobs(): List<String> {
        val jobs = mutableListOf<String>()
        val service = Proxy.newProxyInstance(IPrintManager::class.java.classLoader, arrayOf(IPrintManager::class.java)) { _, m, a ->
            if (m.name == "print") jobs += a[0] as String
            null
        } as IPrintManager
        Shadow.extract<ShadowContextImpl>(app.activity.baseContext)
            .setSystemService("print", PrintManager(app.activity, service, 0, 0))
        return jobs
    }

    @Test
    fun aHeldSaleIsResumedFromTheListAndCancelledBackToHold() {
        openRegister()
        typeIn("ScanBox", "4800361381123\n")
        t.waitFor("Bottled Water 500ml")
        // On a phone the sale's buttons are on the pay pane.
        t.click(Words.t("pay"))
        press(Words.t("hold"))
        t.waitFor(Words.t("cart_empty"))
        app.onNode(hasContentDescription(Words.t("held_sales"))).performClick()
        // The test shop holds Maria's sale already; this one is the newest.
        t.waitFor("Back in 10 minutes", substring = true)
        val rows = app.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))
        rows[rows.fetchSemanticsNodes().size - 2].performClick()
        t.waitFor("Bottled Water 500ml")
        t.click(Words.t("pay"))
        press(Words.t("cancel"))
        t.click(Words.t("cancel_sale"))
        t.waitFor(Words.t("cart_empty"))
    }
}
