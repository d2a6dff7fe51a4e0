/*
 * Tests the notices page. The UI test reaches it through the office hub and opens a notice. The
 * other test drives NoticesModel: an EMPLOYEE notice with no person is refused, a memo for all
 * branches is saved, and then the manager signs in to find it on the home board.
 */
package com.obrevik.posv3.notices

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.notices.NoticeEditorState
import com.obrevik.posv3.ui.notices.NoticesModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NoticesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theManagerSeesTheShopsNoticesAndOpensOne() {
        t.signIn("Test Manager")
        // From the office hub: the home board's own "Notices" heading would catch open()'s click.
        t.click(Words.line("module_office"))
        t.click(Words.line("module_notices"))
        t.waitFor("Inventory count on Saturday")
        t.click("New price list")
        t.waitFor("Prices of canned goods change on Monday.")
    }

    @Test
    fun aNoticeForNoOneIsRefusedThenOneForAllBranchesShowsOnTheHomeBoard() {
        runBlocking {
            val m = NoticesModel(t.started(), PageWork())
            m.open()
            m.edit(null)
            val e = m.editor!!
            e.title = "Staff meeting at noon"
            e.message = "Bring your schedules."
            e.chooseCategory("EMPLOYEE")
            m.save(e)
            // An EMPLOYEE notice is refused here: the error sits on the employee field and the
            // editor stays open.
            assert(m.editorOpen && e.error("employee") != null)
            e.chooseCategory("MEMO")
            // SYSTEM pins All, even when picked twice; leaving it brings the picked branch back.
            val branch = e.locations.last().value
            // The last entry of `locations` is taken as a branch to pick.
            e.chooseLocation(branch)
            e.chooseCategory("SYSTEM")
            e.chooseCategory("SYSTEM")
            e.chooseCategory("MEMO")
            assert(e.location == branch)
            e.chooseLocation(NoticeEditorState.ALL)
            m.save(e)
            assert(!m.editorOpen && m.list!!.rows.any { it.title == "Staff meeting at noon" })
        }
        // The notice was saved through the model before sign-in, so the home board loads it once
        // the manager is in.
        t.signIn("Test Manager")
        t.waitFor("Staff meeting at noon")
    }
}
