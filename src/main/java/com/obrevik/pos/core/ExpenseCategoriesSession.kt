package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The expense categories module of a signed-in shop, reached through an opaque handle.
 */
public open class ExpenseCategoriesSession : Disposable, AutoCloseable, ExpenseCategoriesSessionInterface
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
                UniffiLib.uniffi_rpos_core_fn_free_expensecategoriessession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_expensecategoriessession(handle, status)
        }
    }

    @Throws(PosException::class)
    override fun `delete`(`expenseCategoryIds`: List<kotlin.Long>): ExpenseCategoriesDeleted {
        return FfiConverterTypeExpenseCategoriesDeleted.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensecategoriessession_delete(
                        it,
                        FfiConverterSequenceLong.lower(`expenseCategoryIds`),
                        _status,
                    )
                }
            }
        )
    }

    /** The form for a category; null opens a new one. */
    @Throws(PosException::class)
    override fun `form`(`expenseCategoryId`: kotlin.Long?): ExpenseCategoryForm {
        return FfiConverterTypeExpenseCategoryForm.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensecategoriessession_form(
                        it,
                        FfiConverterOptionalLong.lower(`expenseCategoryId`),
                        _status,
                    )
                }
            }
        )
    }

    /** One page of categories for the query. */
    @Throws(PosException::class)
    override fun `list`(`query`: ExpenseCategoriesQuery): ExpenseCategoriesList {
        return FfiConverterTypeExpenseCategoriesList.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensecategoriessession_list(
                        it,
                        FfiConverterTypeExpenseCategoriesQuery.lower(`query`),
                        _status,
                    )
                }
            }
        )
    }

    /** Save a category; null adds a new one. */
    @Throws(PosException::class)
    override fun `save`(`expenseCategoryId`: kotlin.Long?, `fields`: ExpenseCategoryFields): ExpenseCategorySaved {
        return FfiConverterTypeExpenseCategorySaved.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensecategoriessession_save(
                        it,
                        FfiConverterOptionalLong.lower(`expenseCategoryId`),
                        FfiConverterTypeExpenseCategoryFields.lower(`fields`),
                        _status,
                    )
                }
            }
        )
    }

    /** The expense categories page layout. */
    @Throws(PosException::class)
    override fun `screen`(): ExpenseCategoriesScreen {
        return FfiConverterTypeExpenseCategoriesScreen.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensecategoriessession_screen(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    companion object
}
