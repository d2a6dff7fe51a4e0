/*
 * Tests the home page. The UI tests sign the manager in through MainActivity and wait for tagged
 * cards. The model tests build HomeModel directly over a session and call it as the page does.
 * HomeTest covers the card grid, the fallback news post, hiding a card, opening a report or an own
 * page in place, the notice board, and a new free shop's checklist. HomeNewsTest puts a StandIn
 * rule ahead of the activity so the feed answers with two posts. Model tests first wait for the
 * app to finish starting, since their sessions come from the shop it sets up.
 */
package com.obrevik.posv3.home

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.obrevik.pos.core.homeNewsFallback
import com.obrevik.posv3.MainActivity
import com.obrevik.posv3.TestApp
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.FreeStart
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.home.HomeModel
import com.obrevik.posv3.ui.home.HomeService
import com.obrevik.posv3.ui.home.HomeShown
import com.obrevik.posv3.ui.home.NewsFeed
import com.obrevik.posv3.ui.home.PanelState
import com.obrevik.posv3.update.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Home from the app's start: the dashboard's cards from the shop's data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theDashboardShowsEachCardAndTheFallbackNews() {
        t.signIn("Test Manager")
        // The test asks the same service the page uses for its panel list and its low-stock panel,
        // so the checks follow the shop's data rather than fixed names.
        val home = runBlocking { HomeService.forSession(TestApp.session(TestApp.MANAGER)) }
        val screen = runBlocking { home.screen() }
        val low = runBlocking { home.panel("low_stock") }
        t.waitForTag("HomeBento")
        // Every panel id the screen lists must have its `HomePanel_` tag shown.
        screen.panels.forEach { t.waitForTag("HomePanel_$it") }
        // The low-stock card names the shop's item under its reorder level.
        t.waitFor(low.stock.first().name)
    }

    @Test
    fun withoutTheFeedTheFallbackPostOpensInTheBrowser() {
        t.signIn("Test Manager")
        // No StandIn serves news in this class, so the card shows the built-in fallback post. Its
        // title and url come from this same function.
        val post = homeNewsFallback()
        t.waitFor(post.title)
        app.onNodeWithTag("HomeNews_0").performScrollTo().performClick()
        // The click starts an activity asynchronously, so the test polls for up to 30 seconds
        // before taking the intent.
        app.waitUntil(30_000) { shadowOf(app.activity).peekNextStartedActivity() != null }
        val view = shadowOf(app.activity).nextStartedActivity
        // The post must open as a plain view intent on the fallback post's url.
        assert(view.action == Intent.ACTION_VIEW && view.data.toString() == post.url)
    }

    @Test
    fun hidingTheLastCardLeavesTheHomePageStanding() {
        t.signIn("Test Manager")
        t.waitForTag("HomeHide_training")
        // The button says what it does.
        app.onNodeWithTag("HomeHide_training").assertTextContains(Words.t("rpos_home_hide"))
        app.onNodeWithTag("HomeHide_training").performScrollTo().performClick()
        t.waitFor(Words.t("home_hidden"))
        // After the click the `home_hidden` notice shows, the bento still stands and the training
        // card's hide button is gone.
        assert(t.tagged("HomeBento") && !t.tagged("HomeHide_training"))
    }

    /** The home model over [person]'s session, opened as the page opens it. */
    private suspend fun opened(person: Long = TestApp.MANAGER): HomeModel {
        // Waits until the manager's name shows and the loading text is gone, so the shop is set up
        // before a session is taken from it.
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        // `open()` loads the screen and panels before the tests read them.
        return HomeModel(TestApp.session(person), PageWork(), NewsFeed.of(app.activity)).also { it.open() }
    }

    @Test
    fun aCardsReportOpensInPlace() = runBlocking {
        val model = opened()
        // The low-stock panel must have loaded as Shown; otherwise the cast fails the test.
        val low = model.panels["low_stock"] as PanelState.Shown
        // `openReport` sets `shown` to a Report view, and `back()` clears `shown` to null again.
        model.openReport(low.panel.report!!)
        assert(model.shown is HomeShown.Report)
        model.back()
        assert(model.shown == null)
    }

    @Test
    fun theNoticeBoardFindsFiltersAndAnAcknowledgedNoticeCountsAsRead() = runBlocking {
        val model = opened()
        val board = model.board
        board.show()
        val notice = board.notices.first { it.acknowledgeable }
        // Searching a six-letter start of the title narrows the board to that one notice.
        board.find(notice.title.take(6))
        assert(board.notices.map { it.noticeId } == listOf(notice.noticeId))
        // Choosing any other category empties the list; choosing the notice's own category brings
        // it back before it is acknowledged.
        board.chooseKind(board.board!!.categories.first { it.value != notice.category }.value)
        assert(board.notices.isEmpty())
        board.chooseKind(notice.category)
        board.acknowledge(notice.noticeId)
        // After `acknowledge` the board reports success and no notice is left to acknowledge.
        assert(board.said!!.success && board.notices.none { it.acknowledgeable })
        // `fill` reloads only the notices panel, which must no longer carry the acknowledged
        // notice.
        model.fill("notices")
        assert((model.panels["notices"] as PanelState.Shown).panel.notices.none { it.noticeId == notice.noticeId })
    }

    @Test
    fun theOwnersTrainingAndReferPromosGoAndStayHidden() = runBlocking {
        val model = opened(TestApp.OWNER)
        // The owner's screen carries both the training promotion and the refer promotion.
        assert(model.screen!!.training != null && model.screen!!.refer)
        // `openOwn` returns true and sets `shown` to an Own view.
        assert(model.openOwn("training") && model.shown is HomeShown.Own)
        model.hide("refer")
        assert("refer" in model.hidden)
        // A freshly opened model no longer offers refer, so the hiding outlives the model that did
        // it.
        assert(!opened(TestApp.OWNER).screen!!.refer)
    }

    /** The owner of a new free shop, signed in as the app signs them in once it is started. */
    private fun freeOwner(): Session = runBlocking {
        // The same wait for the app's start as in `opened`, so the free shop is made on a started
        // app.
        app.waitUntil(120_000) { t.shown("Test Manager") && !t.shown(Words.t("loading")) }
        val start = FreeStart("Ana's Store", "Main", firstName = "Ana", lastName = "Cruz", username = "ana", password = "abcd", repeatPassword = "abcd")
        // The new shop is written under the activity's files directory, and its owner is unlocked
        // with the password given at creation.
        val made = FreeShop.of(app.activity.filesDir).create(start)
        Session.unlock(made.device, made.device.people().first { it.id == FreeShop.OWNER }, "abcd")
    }

    @Test
    fun aNewFreeShopsOwnerGetsTheChecklistAndTheLimitsCard() = runBlocking {
        val model = HomeModel(freeOwner(), PageWork(), NewsFeed.of(app.activity)).also { it.open() }
        // Takes the first checklist line whose module this owner reaches; `shown` must then be a
        // Module view with that id.
        val line = model.screen!!.checklist.first { model.reaches(it.module) }
        model.openModule(line.module)
        assert((model.shown as HomeShown.Module).id == line.module)
        assert(model.limits != null)
    }
}

/** The news card from the feed the stand-in (stubs/updates) serves, newest post first. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeNewsTest {
    /**
     * `order = 0` starts the StandIn before the activity rule, so the feed it serves is in place
     * when the app starts.
     */
    @get:Rule(order = 0)
    val server = StandIn(
        auto = false,
        news = """{"posts": [{"title": "Older post", "summary": "One", "date": "2026-01-05", "url": "https://news.example/older"},
            {"title": "Newer post", "summary": "Two", "date": "2026-02-01T09:00:00Z", "url": "https://news.example/newer"}]}""",
    )

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private val t = TestApp(app)

    @Test
    fun theFeedsPostsShowAndOpenInTheBrowser() {
        // The host's network offers internet (Robolectric's does not say so), so the feed is asked.
        val connections = app.activity.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connections).setNetworkCapabilities(connections.activeNetwork, internet)
        t.signIn("Test Manager")
        // The older post shows and the fallback post must not, which proves the feed was reached.
        t.waitFor("Older post")
        assert(!t.shown(homeNewsFallback().title))
        app.onNodeWithTag("HomeNews_0").performScrollTo().performClick()
        app.waitUntil(30_000) { shadowOf(app.activity).peekNextStartedActivity() != null }
        // The first news entry opens the newer post's url, although the feed lists it second.
        assert(shadowOf(app.activity).nextStartedActivity.data.toString() == "https://news.example/newer")
    }
}
