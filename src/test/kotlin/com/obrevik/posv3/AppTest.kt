package com.obrevik.posv3

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.TestShop
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app from its start: the test shop's sign-in, the shell and signing out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    private fun shown(text: String) = t.shown(text)

    private fun waitFor(text: String) = t.waitFor(text)

    private fun signIn(name: String, password: String) = t.signIn(name, password)

    @Test
    fun aWrongPasswordIsRefusedThenTheCashierSeesTheTillModules() {
        signIn("Test Cashier", "wrong")
        waitFor(Words.t("problem_wrong_password"))
        signIn("Test Cashier", TestShop.PASSWORD)
        waitFor(Words.line("module_sales"))
        assert(shown(Words.line("module_customers")))
        // The office-group modules are left to the office hub, and settings are not the cashier's.
        assert(!shown(Words.line("module_employees")))
    }

    @Test
    fun movesBetweenModulesOpensTheOfficeAndSignsOut() {
        signIn("Test Manager", TestShop.PASSWORD)
        waitFor(Words.line("module_office"))
        app.onAllNodesWithText(Words.line("module_office"))[0].performClick()
        // The hub lists the office-group modules the manager may use.
        waitFor(Words.line("module_employees"))
        app.onAllNodesWithText(Words.line("module_customers"))[0].performClick()
        app.onNodeWithTag("PersonMenu").performClick()
        app.onAllNodes(hasText(Words.t("sign_out")))[0].performClick()
        waitFor(Words.t("signin_people"))
    }

    @Test
    fun aSignInWhoseOfflineWindowPassesMeanwhileIsSignedOut() {
        // The clerk's offline window on this paired-style (not standalone) shop ends in 10 seconds.
        val ends = ShopClock.unixNow() + 10
        t.started().let { it.shop.allowOffline(TestApp.CLERK, TestShop.PASSWORD, ends - 30 * 86400L); it.close() }
        signIn("Test Clerk", TestShop.PASSWORD)
        waitFor(Words.line("module_items"))
        Thread.sleep(maxOf(0L, ends + 1 - ShopClock.unixNow()) * 1000)
        // The landing page's next call or opening Items meets the ended window: the shell signs out.
        app.waitUntil(60_000) {
            runCatching { app.onAllNodesWithText(Words.line("module_items"))[0].performClick() }
            shown(Words.t("signin_people"))
        }
    }
}
