package com.obrevik.posv3

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.obrevik.pos.core.freeTierCaps
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The free shop from the app's start: started from the test shop's sign-in, then its owner's password recovered. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FreeShopTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // Unmerged: a field's error text carries its own tag inside the merged field.
    private fun tagged(tag: String) = app.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitForTag(tag: String) = app.waitUntil(60_000) { tagged(tag) }

    private fun type(tag: String, text: String) = app.onNodeWithTag(tag).performTextInput(text)

    /** The recovery code on screen, read from its text. */
    private fun code(): String {
        waitForTag("RecoveryCode")
        return app.onNodeWithTag("RecoveryCode", useUnmergedTree = true).fetchSemanticsNode().config
            .getOrNull(SemanticsProperties.Text).orEmpty().joinToString("") { it.text }
    }

    /** From the test shop's sign-in, fills in the free shop and starts it; returns its recovery code. */
    private fun startFreeShop(): String {
        app.waitUntil(120_000) { !shown(Words.t("loading")) && !shown(Words.t("loading_slow")) && tagged("FreeStartOffer") }
        app.onNodeWithTag("FreeStartOffer").performClick()
        waitForTag("FreeShopName")
        // A short, unrepeated password is refused under its fields first.
        type("FreeShopName", "Ana's Store")
        type("FreeBranch", "Main")
        type("FreeFirstName", "Ana")
        type("FreeLastName", "Cruz")
        type("FreeUsername", "ana")
        type("FreePassword", "ab")
        app.onNodeWithTag("FreeStart").performClick()
        waitForTag("FreePasswordError")
        assert(tagged("FreeRepeatError"))
        type("FreePassword", "cd")
        type("FreeRepeat", "abcd")
        app.onNodeWithTag("FreeStart").performClick()
        val code = code()
        assert(Regex("[A-Z0-9]{4}(-[A-Z0-9]{4}){3}").matches(code)) { code }
        assert(tagged("RecoveryOnce"))
        app.onNodeWithTag("FreeWroteIt").performClick()
        waitForTag("PersonMenu")
        return code
    }

    @Test
    fun startsAFreeShopShowsItsRecoveryCodeOnceAndSignsTheOwnerIn() {
        startFreeShop()
        // The owner's shell, and no test-shop banner any more: this is the free shop.
        assert(!tagged("RecoveryCode"))
        // The Free chip shows the plan's limits from the shop's real counts: no items yet, the owner alone.
        app.onNodeWithTag("FreeChip").performClick()
        waitForTag("FreeItems")
        assert(shown(Words.t("free_limit_items", 0L, freeTierCaps().items)))
        assert(shown(Words.t("free_limit_people", 1L, freeTierCaps().people)))
    }

    @Test
    fun recoversTheOwnersPasswordWithTheCode() {
        val first = startFreeShop()
        app.onNodeWithTag("PersonMenu").performClick()
        app.onAllNodes(hasText(Words.t("sign_out")))[0].performClick()
        waitForTag("SignInForgot")
        app.onNodeWithTag("SignInForgot").performClick()
        waitForTag("RecoverCode")
        // A wrong code is refused with its words.
        type("RecoverCode", "AAAA-AAAA-AAAA-AAAA")
        type("RecoverPassword", "newpass")
        type("RecoverRepeat", "newpass")
        app.onNodeWithTag("RecoverGo").performClick()
        app.waitUntil(60_000) { shown(Words.t("free_recovery_wrong")) }
        app.onNodeWithTag("RecoverCode").performTextClearance()
        type("RecoverCode", first.lowercase())
        app.onNodeWithTag("RecoverGo").performClick()
        val next = code()
        assert(next != first && next.isNotEmpty())
        app.onNodeWithTag("RecoverWroteIt").performClick()
        waitForTag("PersonMenu")
    }
}
