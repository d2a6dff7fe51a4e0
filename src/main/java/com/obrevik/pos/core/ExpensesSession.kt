/*
 * Wraps a native expenses object behind a Long handle and forwards each method to a UniffiLib
 * function. Every public method runs inside callWithHandle: its arguments are lowered by
 * FfiConverter objects, the native call gets a freshly cloned handle, and the result is lifted
 * back into Kotlin types. Native errors reach callers as PosException. destroy, close and the
 * cleaner share callCounter, and the native object is freed when that count reaches 0. This can
 * happen only once, because no call may start from 0.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The expenses module of a signed-in shop, reached through an opaque handle.
 */
public open class ExpensesSession : Disposable, AutoCloseable, ExpensesSessionInterface
{

    // The cleaner frees the native object if this becomes unreachable without destroy or close.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // The stored handle is never passed to methods directly; callWithHandle hands each one a
        // clone.
        this.handle = handle
        // destroy and callWithHandle call clean() on this Cleanable, which runs the same
        // UniffiCleanAction.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks a placeholder with no native object.
    constructor(noHandle: NoHandle) {
        // Any method call on this object still enters callWithHandle, and then fails in
        // uniffiCloneHandle with InternalException.
        this.handle = 0L
        // With no cleanable, reaching a count of 0 frees nothing.
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // 1 for the object itself plus one per running call; the native object is freed at 0.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // Example: with no call running, the count drops from 1 to 0 and clean() runs now. With two
    // calls running, it drops from 3 to 2, and the second call to finish brings it to 0 and frees
    // the object.
    override fun destroy() {
        // Only the first call takes effect.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // close makes the object usable with Kotlin use blocks and does nothing beyond destroy.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // An exception thrown by block still passes through the finally, so the count is always given
    // back.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Compare-and-set retry loop, so a concurrent destroy cannot free the handle mid-call.
        do {
            val c = this.callCounter.get()
            // A count of 0 means destroy ran and no call was pending, so the native object is
            // freed or being freed.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // This keeps c + 1 from wrapping to Long.MIN_VALUE.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        try {
            // Cloning happens after the count is raised, so a concurrent destroy cannot drop the
            // count to 0 during the clone or the native call.
            return block(this.uniffiCloneHandle())
        } finally {
            // The last call to leave after destroy does the freeing.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was in flight, this is the decrement that reaches
                // 0.
                cleanable?.clean()
            }
        }
    }

    // Holds only the handle, so the cleaner action never keeps this object reachable.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * The cleaner runs this at most through clean() or once the session becomes unreachable.
         */
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            // Uses the native free function for expenses sessions; it is reached only for a
            // non-zero handle.
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_expensessession(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        // The placeholder check comes first, so no native clone is attempted on handle 0.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        // The clone comes from the native side for each call.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_expensessession(handle, status)
        }
    }

    // Sends the id list and now, and returns an ExpensesDeleted; restore returns the same type.
    @Throws(PosException::class)
    override fun `delete`(`expenseIds`: List<kotlin.Long>, `now`: kotlin.String): ExpensesDeleted {
        // lift runs after callWithHandle has returned and released its count, so converting the
        // result happens outside the counted section.
        return FfiConverterTypeExpensesDeleted.lift(
            callWithHandle {
                // A native error status is raised as PosException; @Throws exposes it to Java
                // callers as a checked exception.
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_delete(
                        it,
                        FfiConverterSequenceLong.lower(`expenseIds`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** The form for an expense; null opens a new one. */
    @Throws(PosException::class)
    override fun `form`(`expenseId`: kotlin.Long?, `now`: kotlin.String): ExpenseForm {
        // A null expenseId is lowered as a single 0 byte; an id such as 42 becomes a 1 byte
        // followed by 8 bytes, 9 in all.
        return FfiConverterTypeExpenseForm.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_form(
                        it,
                        FfiConverterOptionalLong.lower(`expenseId`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** One page of expenses for the query. */
    @Throws(PosException::class)
    override fun `list`(`query`: ExpensesQuery, `now`: kotlin.String): ExpensesList {
        // The query record is serialized by FfiConverterTypeExpensesQuery before the native call.
        return FfiConverterTypeExpensesList.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_list(
                        it,
                        FfiConverterTypeExpensesQuery.lower(`query`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    // Takes the same arguments and result type as delete, but calls the native restore function.
    @Throws(PosException::class)
    override fun `restore`(`expenseIds`: List<kotlin.Long>, `now`: kotlin.String): ExpensesDeleted {
        return FfiConverterTypeExpensesDeleted.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_restore(
                        it,
                        FfiConverterSequenceLong.lower(`expenseIds`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** Save an expense; null adds a new one. */
    @Throws(PosException::class)
    override fun `save`(`expenseId`: kotlin.Long?, `fields`: ExpenseFields, `now`: kotlin.String): ExpenseSaved {
        // Three values are lowered in order (optional id, fields, now), matching the native
        // function's parameters.
        return FfiConverterTypeExpenseSaved.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_save(
                        it,
                        FfiConverterOptionalLong.lower(`expenseId`),
                        FfiConverterTypeExpenseFields.lower(`fields`),
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** The expenses page layout. */
    @Throws(PosException::class)
    override fun `screen`(`now`: kotlin.String): ExpensesScreen {
        // The screen call takes only now, with no query.
        return FfiConverterTypeExpensesScreen.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_screen(
                        it,
                        FfiConverterString.lower(`now`),
                        _status,
                    )
                }
            }
        )
    }

    /** Suppliers matching a typed term. */
    @Throws(PosException::class)
    override fun `suggestSuppliers`(`term`: kotlin.String): List<SupplierChoice> {
        // This is the only method here that takes no now; the result is a list lifted by
        // FfiConverterSequenceTypeSupplierChoice.
        return FfiConverterSequenceTypeSupplierChoice.lift(
            callWithHandle {
                uniffiRustCallWithError(PosException) { _status ->
                    UniffiLib.uniffi_rpos_core_fn_method_expensessession_suggest_suppliers(
                        it,
                        FfiConverterString.lower(`term`),
                        _status,
                    )
                }
            }
        )
    }

    // The empty companion allows extensions called as ExpensesSession.something().
    companion object
}
