package com.obrevik.posv3.ui.register

import com.obrevik.posv3.Words
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Waits out the typing, then looks [typed] up with [search] and passes the matches
 * to [show]. An empty entry clears the suggestions; no matches shows the [none]
 * message instead.
 */
internal suspend fun RegisterModel.suggest(
    typed: String,
    none: String,
    search: suspend (RegisterService, String) -> List<SuggestionChoice>,
    show: (List<SuggestionChoice>?) -> Unit
) {
    // Cancelling this call during the wait, as newer typing may do, stops it before any lookup
    // runs.
    delay(300L)
    if (typed.isEmpty()) {
        show(null)
        return
    }
    val service = service ?: return
    val found = try {
        search(service, typed)
    } catch (e: CancellationException) {
        // Rethrown so a cancelled lookup ends the coroutine instead of counting as a failed
        // lookup.
        throw e
    } catch (e: Throwable) {
        // A failed lookup leaves the suggestions as they were.
        return
    }
    // The no-match placeholder carries an empty key.
    show(found.ifEmpty {
        listOf(SuggestionChoice("", Words.t(none, typed)))
    })
}
