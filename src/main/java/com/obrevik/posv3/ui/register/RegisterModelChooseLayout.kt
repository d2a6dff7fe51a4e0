package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.RegisterLayout

import java.util.concurrent.CancellationException

/**
 * The layout choice: persist it server-side through `saveView` ("tiles" or
 * "list"); once the server has saved it the local store is cleared. When
 * there is no service, the call fails or the server didn't save it, the
 * choice lands in the local store instead.
 */
suspend fun chooseLayout(service: RegisterService?, choice: RegisterLayout, store: RegisterLayoutStore?) {
    val saved = try {
        service?.saveView(if (choice == RegisterLayout.TILES) "tiles" else "list")
    } catch (cancellation: CancellationException) {
        // Rethrow so coroutine cancellation propagates; the broad catch below would otherwise
        // swallow it.
        throw cancellation
    } catch (_: Exception) {
        // A failure counts as unsaved, keeping the choice locally.
        null
    }
    if (saved?.saved == true) store?.clear() else store?.save(choice)
}
