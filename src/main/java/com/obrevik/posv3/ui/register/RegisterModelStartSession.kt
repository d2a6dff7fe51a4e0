package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.Recovery
import com.obrevik.posv3.shop.Session

import java.util.concurrent.CancellationException

/**
 * Opens the register service for the session, shows its recovery report once, binds the service
 * and draws the page. A failure to open reports the problem with a retry for the same session.
 */
internal suspend fun RegisterModel.startSession(session: Session) {
    val service = try {
        RegisterService.of(session)
    } catch (c: CancellationException) {
        // Cancellation is rethrown so a cancelled start ends rather than offering a retry.
        throw c
    } catch (t: Throwable) {
        // Marked not started before the problem and its retry are offered.
        started = false
        onProblem(t) { reopenSession(session) }
        return
    }
    // the recovery report is shown at most once per service
    if (!service.recoveryShown) {
        service.recoveryShown = true
        service.recovery.let { report: Recovery ->
            if (report.problem != null || (report.restored && report.lines > 0)) {
                recovery = report
            }
        }
    }
    this.service = service
    act { it.page() }
}
