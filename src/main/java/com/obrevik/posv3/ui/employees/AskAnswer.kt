/*
 * Turns known failures of a suspended call into a page problem: forbidden, unreachable-server and
 * no-route errors store a problem in the shared ref and return null, while any other exception
 * still propagates to the caller.
 */
package com.obrevik.posv3.ui.employees

import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.shop.sync.NoOfficeRoutes
import com.obrevik.posv3.shop.sync.ServerUnreachable
import com.obrevik.posv3.ui.common.officeProblemOf
import kotlin.jvm.internal.Ref

/** Runs the call; returns its answer, or null after saying why it cannot be had. */
internal suspend fun <T> askAnswer(call: suspend () -> T, said: Ref.ObjectRef<PageProblem?>): T? {
    try {
        return call()
    } catch (forbidden: PosException.Forbidden) {
        // Only forbidden keys with the rpos_sync_error_ prefix are reported as office problems;
        // every other key goes through forbiddenProblem.
        said.element = if (forbidden.key.startsWith("rpos_sync_error_")) {
            officeProblemOf(forbidden)
        } else {
            forbiddenProblem(forbidden)
        }
        return null
    } catch (unreachable: ServerUnreachable) {
        said.element = officeProblemOf(unreachable)
        return null
    } catch (routes: NoOfficeRoutes) {
        said.element = officeProblemOf(routes)
        return null
    }
}
