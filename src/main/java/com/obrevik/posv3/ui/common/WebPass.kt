package com.obrevik.posv3.ui.common

import android.content.Context
import android.widget.Toast

import androidx.annotation.VisibleForTesting

import com.obrevik.pos.core.OfficeRequest
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.webPassPage
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.ShopClock
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.OfficeSync
import com.obrevik.posv3.shop.sync.ServerUnreachable

import java.net.URI
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Opens a page of the web dashboard signed in as this cashier. It asks the
 * office for a signed link to the page and hands it to the browser; if anything
 * is off it opens the plain page instead and says why.
 */
object WebPass {
    /** One signed fetch at a time: a second tap while it is reaching the
     *  office would otherwise start two. Cleared however the fetch ends. */
    private val opening = AtomicBoolean(false)

    /** The scope a signed open runs on: the main thread, unless tests swap it. */
    @VisibleForTesting
    internal var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** How the signed request for a page is built at a given time; tests may swap it. */
    @VisibleForTesting
    internal var build: (Session, String, Long) -> OfficeRequest =
        { s, page, now -> s.shop.webPassRequest(page, now) }

    /** Opens [page] in the browser, signed in when the office grants a link. */
    fun open(context: Context, session: Session, page: String) {
        // Only a page the office serves on the web can be opened.
        officeWebPage(session, page) ?: return
        // One signed fetch at a time: a second tap while it is reaching the
        // office opens nothing (the flag, once taken, clears however the fetch ends).
        if (!opening.compareAndSet(false, true)) return
        // Falls back to the given context when there is no application context.
        val app = context.applicationContext ?: context
        scope.launch {
            try {
                val webPass = WebPass.link(session, page)
                // The url and the reason may both be set: the plain page opens and the toast says
                // why. An empty reason still shows the toast, with just the plain-page line.
                webPass.url?.let { browse(context, it) }
                webPass.why?.let { why ->
                    Toast.makeText(app, said(why), Toast.LENGTH_LONG).show()
                }
            } finally {
                opening.set(false)
            }
        }
    }

    /**
     * Fetches the signed link (or the plain page and the reason) without opening it.
     *
     * Every failure degrades to the plain page. The signed link is checked
     * against the plain page's host before use.
     */
    suspend fun link(session: Session, page: String): WebOpened {
        val plain = officeWebPage(session, page) ?: return WebOpened(null, false, null)
        // Without an office there is no signed link to ask for, so the plain page opens with no
        // toast.
        val office = session.office ?: return WebOpened(plain, false, null)
        val passPage = webPassPage(page)
            ?: return WebOpened(plain, false, serverWords("rpos_sync_error_page"))
        return try {
            val pass = OfficeSync.ask(
                office,
                { build(session, passPage, ShopClock.unixNow()) },
            ) { status, body -> session.shop.readWebPass(status, body) }
            if (sameHost(pass.url, plain)) {
                WebOpened(pass.url, true, null)
            } else {
                WebOpened(plain, false, serverWords("rpos_sync_error_other"))
            }
        } catch (e: CancellationException) {
            // Cancellation is passed on rather than turned into the plain page, so a cancelled
            // scope really stops.
            throw e
        } catch (e: Throwable) {
            // Any other failure, errors included, still yields the plain page along with a reason.
            WebOpened(plain, false, whyOf(e))
        }
    }

    /** The toast text for a failed signed open. */
    fun said(why: String): String =
        if (why.isBlank()) Words.t("web_pass_plain") else Words.t("web_pass_plain") + "\n" + why

    /** The reason shown for a failed fetch; empty when no office routes exist. */
    fun whyOf(e: Throwable): String = when (e) {
        is ServerUnreachable -> Words.t("sync_no_server")
        is NoOfficeRoutes -> ""
        is PosException.Forbidden ->
            if (e.key.startsWith("rpos_sync_error_")) serverWords(e.key) else Words.t(e.key)
        else -> serverWords("rpos_sync_error_other")
    }

    private fun sameHost(linked: String, plain: String): Boolean {
        val hosts = try {
            URI(linked) to URI(plain)
        } catch (e: Throwable) {
            // A link that does not parse counts as a different host, so the plain page is used.
            return false
        }
        val (href, host) = hosts
        // Only an http or https link whose host matches the plain page's host, ignoring case, is
        // accepted. A link with no host, or a plain page with no host, is refused.
        return (href.scheme == "https" || href.scheme == "http") &&
            href.host != null &&
            href.host.equals(host.host, ignoreCase = true)
    }
}
