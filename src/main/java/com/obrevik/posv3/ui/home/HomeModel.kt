package com.obrevik.posv3.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.HomeScreen
import com.obrevik.pos.core.Limits
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.OfficeOwnPages
import com.obrevik.posv3.ui.common.PageToast
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.pageProblemOf
import com.obrevik.posv3.ui.freeLimitsOf
import com.obrevik.posv3.ui.reports.ReportsModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obrevik.pos.core.HomeBar

/** The Home figure for the best-selling-item card. */
fun bestSellerMoney(bar: HomeBar): String = bar.amount

/**
 * The dashboard's state.
 */
internal class HomeModel(
    val session: Session,
    val work: PageWork,
    private val news: NewsFeed,
) {
    var service by mutableStateOf<HomeService?>(null)
        private set
    var screen by mutableStateOf<HomeScreen?>(null)
        private set
    /** Every card keeps its own answer — one card failing does not take
     * the rest down. Rebuilt from `screen.panels` on each open.
     */
    val panels = mutableStateMapOf<String, PanelState>()
    var hidden by mutableStateOf<Set<String>>(emptySet())
        private set
    var hiding by mutableStateOf<String?>(null)
        private set
    var said by mutableStateOf<PageToast?>(null)
    var limits by mutableStateOf<Limits?>(null)
        private set
    var checklistOpen by mutableStateOf(false)
    val board = NoticeBoardState(session)
    var shown by mutableStateOf<HomeShown?>(null)
        private set

    /** Module ids the shop's office menu offers. Empty until the first
     * `open` lands. */
    private var office: Set<String> = emptySet()

    suspend fun open() {
        // A service from an earlier `open` is reused. A refused step re-runs the whole `open` as
        // its retry.
        val homes = service ?: work.run(retry = { open() }) { HomeService.forSession(session) } ?: return
        service = homes
        val home = work.run(retry = { open() }) { homes.screen() } ?: return
        // Not tied to `work`: a failure here is treated as "none
        // offered" instead of blocking the dashboard.
        office = try {
            withContext(Dispatchers.IO) { session.shop.menu("office").map { it.moduleId }.toSet() }
        } catch (failed: CancellationException) {
            // Cancellation is rethrown so cancelling `open` still stops it instead of being read
            // as "no office modules".
            throw failed
        } catch (failed: Exception) {
            emptySet()
        }
        limits = freeLimitsOf(session)
        screen = home
        // Hidden cards are only remembered until the next `open`.
        hidden = emptySet()
        // `retainAll` drops any card id this screen no longer names.
        panels.keys.retainAll(home.panels.toSet())
        for (name in home.panels) {
            // Cards already known keep their state until their fill lands.
            if (!panels.containsKey(name)) panels[name] = PanelState.Loading
        }
        // `coroutineScope` returns only after every card's fill ends. `fill` catches its own
        // failures, so one card failing does not cancel its siblings.
        coroutineScope {
            for (name in home.panels) launch { fill(name, keep = true) }
        }
    }

    /**
     * Fetches one card's answer. With `keep`, a card already showing an
     * answer keeps it while the fresh one comes in; otherwise it goes
     * back to Loading first.
     *
     * The "news" card is answered by [NewsFeed] instead of the service.
     */
    suspend fun fill(panel: String, keep: Boolean = false) {
        // Before the first successful `open` there is no service, so nothing is fetched.
        val service = service ?: return
        // `keep` only spares a card showing an answer; a Failed or Loading card still goes back to
        // Loading.
        if (!keep || (panels[panel] !is PanelState.Shown && panels[panel] !is PanelState.News)) {
            panels[panel] = PanelState.Loading
        }
        val result = try {
            if (panel == "news") {
                PanelState.News(news.posts(3))
            } else {
                PanelState.Shown(service.panel(panel))
            }
        } catch (failed: CancellationException) { throw failed
        } catch (failed: Throwable) { PanelState.Failed(pageProblemOf(failed)) }
        panels[panel] = result
    }

    suspend fun hide(card: String) {
        val service = service ?: return
        // One hide request in flight at a time.
        if (hiding != null) return
        hiding = card
        try {
            val outcome = withContext(Dispatchers.IO) { service.hide(card) }
            // `hidden` only grows on success; otherwise the outcome's toast key supplies the
            // message.
            if (outcome.hidden) hidden = hidden + card
            said = PageToast(
                if (outcome.hidden) Words.t("home_hidden") else HomeWords.l(outcome.toastKey),
                outcome.hidden,
            )
        } catch (failed: CancellationException) {
            throw failed
        } catch (failed: Throwable) {
            val problem = pageProblemOf(failed)
            said = PageToast("${problem.title}. ${problem.message}", false)
        } finally {
            hiding = null
        }
    }

    /** Whether a module tile actually goes anywhere: the id must be a
     * known module, and either the session's menu or the office menu
     * must offer it. */
    fun reaches(id: String): Boolean {
        if (id.isEmpty() || AppModules.all.none { it.id == id }) return false
        return session.menu.any { it.moduleId == id } || office.contains(id)
    }

    /** Opens a module by its catalog id; a module that [reaches] says no
     * to opens nothing. */
    fun openModule(id: String) {
        if (reaches(id)) shown = HomeShown.Module(id)
    }

    /**
     * Opens one report from an address of the form
     * `reports/<id>/<args...>`. Anything else does nothing.
     */
    fun openReport(address: String) {
        // For example, "reports/sales/week" opens "sales" with args ["week"], and "reports/sales"
        // opens it with none. "reports/" splits to ["reports", ""] and is rejected.
        val parts = address.split('/')
        if (parts.size < 2 || parts[0] != "reports" || parts[1].isEmpty()) return
        // A fresh model per entry, so two entries never share one
        // report's state.
        val reports = ReportsModel(session, PageWork())
        reports.openReport(parts[1], parts.drop(2))
        shown = HomeShown.Report(reports)
    }

    /** Opens an own page by id. `false` is an id [OfficeOwnPages] has no
     * page for. */
    fun openOwn(id: String): Boolean {
        val page = OfficeOwnPages.find(id) ?: return false
        shown = HomeShown.Own(page)
        return true
    }

    fun back() {
        shown = null
    }

    suspend fun tryAgain() {
        work.problem = null
        // The retry is taken and cleared before the refused check, so a refused page loses it and
        // it runs at most once.
        val retry = work.retry
        work.retry = null
        // A refused page is not retried.
        if (work.refused != null) return
        // Without a stored retry the whole dashboard reloads.
        if (retry != null) retry() else open()
    }
}
