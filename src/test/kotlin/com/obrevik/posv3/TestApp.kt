package com.obrevik.posv3

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.TestShop
import java.io.File
import kotlinx.coroutines.runBlocking

/** The steps the app's tests share: the app driven from its start, or the test shop's session as the app opens it. */
class TestApp(val app: AndroidComposeTestRule<*, *>) {
    fun shown(text: String, substring: Boolean = false) =
        app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    // Unmerged: a field's error text carries its own tag inside the merged field.
    fun tagged(tag: String) = app.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false) = app.waitUntil(60_000) { shown(text, substring) }

    fun waitForTag(tag: String) = app.waitUntil(60_000) { tagged(tag) }

    /** Waits until a list page shows its rows or its "nothing here" text, as a person does before tapping New. */
    fun waitForList() = app.waitUntil(60_000) { tagged("ListRows") || tagged("ListEmpty") }

    /** Clicks the last node showing [text] (a list's row comes after the search field that may repeat it). */
    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        val nodes = app.onAllNodesWithText(text, substring)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
    }

    fun type(tag: String, text: String) {
        app.onNodeWithTag(tag).performTextClearance()
        app.onNodeWithTag(tag).performTextInput(text)
    }

    /** Waits out the launch curtain, picks [name] from the people list and types [password]. */
    fun signIn(name: String, password: String = TestShop.PASSWORD) {
        app.waitUntil(120_000) { !shown(Words.t("loading")) && !shown(Words.t("loading_slow")) && shown(name) }
        click(name)
        type("SignInPassword", password)
        app.onNodeWithTag("SignInGo").performClick()
    }

    /** Opens [module] (its tile named [label]) from the shell's menu, or from the office hub where the office group keeps it. */
    fun open(module: String, label: String = Words.line("module_$module")) {
        app.waitUntil(60_000) { shown(label) || shown(Words.line("module_office")) }
        if (!shown(label)) {
            click(Words.line("module_office"))
            // The hub's grid is lazy: a tile below the fold is only composed once scrolled to.
            waitForTag("OfficeGrid")
            app.onNodeWithTag("OfficeGrid").performScrollToNode(hasText(label))
        }
        click(label)
    }

    /** [person]'s session, opened once the app's start has built the test shop (building it twice at once is refused). */
    fun started(person: Long = MANAGER): Session {
        app.waitUntil(120_000) { shown("Test Manager") }
        return session(person)
    }

    companion object {
        /** The test shop's session for [person], opened and signed in as the app does at start. */
        fun session(person: Long): Session = runBlocking {
            val files = ApplicationProvider.getApplicationContext<Context>().filesDir
            val device = Session.open(TestShop.ensure(File(files, "test-shop")))
            Session.unlock(device, device.people().first { it.id == person }, TestShop.PASSWORD)
        }

        const val MANAGER = 3L
        const val OWNER = 104L
        const val CLERK = 105L
        const val PURCHASER = 112L
    }
}
