package com.obrevik.posv3.shop

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Signals that a sign-in has ended.
 */
object SignInEnded {
    /**
     * The spare slot lets raise succeed without suspending.
     */
    private val events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** A stream of events rather than a value, so every end is seen. */
    val happened: SharedFlow<Unit> get() = events

    /**
     * Never suspends; drops the event when the buffer is full.
     */
    fun raise() { events.tryEmit(Unit) }
}
