package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The home page of a signed-in shop, reached through an opaque handle.
 */
public open class HomeSession : Disposable, AutoCloseable, HomeSessionInterface
{

    // The cleaner frees the native object if this becomes unreachable without destroy or close.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks a placeholder with no native object.
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // 1 for the object itself plus one per running call; the native object is freed at 0.
    private val callCounter: AtomicLong = AtomicLong(1L)

    override fun destroy() {
        // Only the first call takes effect.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Compare-and-set retry loop, so a concurrent destroy cannot free the handle mid-call.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        try {
            return block(this.uniffiCloneHandle())
        } finally {
            // The last call to leave after destroy does the freeing.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Holds only the handle, so the cleaner action never keeps this object reachable.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_homesession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_homesession(handle, status)
        }
    }

    @Throws(PosException::class)
    override fun `acknowledgeNotice`(`noticeId`: kotlin.Long, `now`: kotlin.String): Toast {
        return FfiConverterTypeToast.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_homesession_acknowledge_notice(
                        it,
                        FfiConverterLong.lower(`noticeId`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    @Throws(PosException::class)
    override fun `hide`(`card`: kotlin.String, `now`: kotlin.String): HomeHidden {
        return FfiConverterTypeHomeHidden.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_homesession_hide(
                        it,
                        FfiConverterString.lower(`card`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** The notice board; a null search or category filters nothing. */
    @Throws(PosException::class)
    override fun `noticeBoard`(`search`: kotlin.String?, `category`: kotlin.String?, `offset`: kotlin.Long): NoticeBoard {
        return FfiConverterTypeNoticeBoard.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_homesession_notice_board(
                        it,
                        FfiConverterOptionalString.lower(`search`),
                        FfiConverterOptionalString.lower(`category`),
                        FfiConverterLong.lower(`offset`),
                        _status,
                    )
                }
            }
        )
    }

    @Throws(PosException::class)
    override fun `panel`(`name`: kotlin.String, `now`: kotlin.String): HomePanel {
        return FfiConverterTypeHomePanel.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_homesession_panel(
                        it,
                        FfiConverterString.lower(`name`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** The home page with the [drawn] cards; null [offers] shows none. */
    @Throws(PosException::class)
    override fun `screen`(`drawn`: List<kotlin.String>, `offers`: HomeOffers?, `now`: kotlin.String): HomeScreen {
        return FfiConverterTypeHomeScreen.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_homesession_screen(
                        it,
                        FfiConverterSequenceString.lower(`drawn`),
                        FfiConverterOptionalTypeHomeOffers.lower(`offers`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    companion object
}
