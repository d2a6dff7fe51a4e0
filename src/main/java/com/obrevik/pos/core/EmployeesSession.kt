/*
 * Wraps a native employees session handle in a Kotlin object whose methods forward each call
 * across the foreign-function boundary and convert the results back. Every method runs through
 * callWithHandle, which raises a shared atomic call counter so the native object cannot be freed
 * mid-call, passes a freshly cloned handle to the native function, and lowers the counter
 * afterwards. Arguments are lowered by FfiConverter objects, the status filled in by the native
 * call is checked with PosException.ErrorHandler, and the returned value is lifted into a Kotlin
 * type. destroy or close drops the creation reference, and the registered clean action runs once
 * the counter reaches zero, either right then or when the last in-flight call finishes.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public open class EmployeesSession: Disposable, AutoCloseable, EmployeesSessionInterface
{

    // Registers a cleanup action for the handle with the shared cleaner, so releasing the handle
    // is tied to this object; the first parameter only selects this overload.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The action receives only the handle value, so it keeps no reference to this object.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /** This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // Handle 0 marks a fake object: uniffiCloneHandle throws on it, and with cleanable null
        // nothing is ever freed.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1, which is the reference held by the object itself, and each running call adds 1.
    // Zero therefore means destroy has run and no call is active, and only then is the native
    // object cleaned.
    private val callCounter: AtomicLong = AtomicLong(1)

    // Example: with two calls in flight the counter is 3; destroy lowers it to 2, the first call's
    // finally lowers it to 1, and the second call's finally reaches 0 and triggers the clean.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // This branch is taken only when no call is in progress at the moment of destroy.
                cleanable?.clean()
            }
        }
    }

    // Makes the object usable with Kotlin's use blocks and behaves exactly like destroy, whose
    // compareAndSet already stops repeated calls from lowering the counter twice.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Once the counter is 0 no new call can start, so a destroyed object throws
    // IllegalStateException instead of handing out a freed handle. The block receives a cloned
    // handle, its result is returned unchanged, and the matching decrement runs even if the clone
    // or the block throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Without this guard c + 1 would wrap to a negative count and break the zero test.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The clone sits inside the try, so a failing clone still gives back the count taken
            // above.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // The counter can reach zero here only if destroy ran while this call was in
                // progress.
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Long) : Runnable {
        /**
         * A zero handle means there is nothing to free; otherwise the native free is called and
         * its status is checked with the handler that maps no specific error type.
         */
        override fun run() {
            if (pointer == 0.toLong()) {
                return
            }
            val handler = UniffiNullRustCallStatusErrorHandler
            val _status = UniffiRustCallStatus()
            UniffiLib.uniffi_rpos_core_fn_free_employeessession(pointer, _status)
            uniffiCheckCallStatus(handler, _status)
        }
    }

    // Obtains a new handle to the same session from the native side, so the stored handle itself
    // is never passed to a method call; a fake object throws InternalException instead.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val handler = UniffiNullRustCallStatusErrorHandler
        val _status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_rpos_core_fn_clone_employeessession(handle, _status)
        uniffiCheckCallStatus(handler, _status)
        return clonedHandle
    }

    // Lowers the fields and the Long time, then lifts the native result into an OfficeRequest.
    @Throws(PosException::class)override fun `addRequest`(`fields`: EmployeeFields, `unixNow`: kotlin.Long): OfficeRequest {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_add_request(
                        it,
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    FfiConverterLong.lower(`unixNow`),
                    _status)
            // The status is checked inside the block, so a failing call throws PosException and
            // the lift below is never attempted.
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }
    }

    
    // The result is a sequence lifted into a List of EmployeeProblem, which may be empty.
    @Throws(PosException::class)override fun `check`(`fields`: EmployeeFields): List<EmployeeProblem> {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_check(
                        it,
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterSequenceTypeEmployeeProblem.lift(it)
        }
    }

    
    // Person ids are lowered as a sequence and the time as a String, unlike the Long unixNow taken
    // by the request methods.
    @Throws(PosException::class)override fun `delete`(`personIds`: List<kotlin.Long>, `now`: kotlin.String): EmployeesDeleted {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_delete(
                        it,
                    FfiConverterSequenceLong.lower(`personIds`),
                    FfiConverterString.lower(`now`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeesDeleted.lift(it)
        }
    }

    
    // Same shape as addRequest, but it identifies the employee by personId instead of sending
    // fields.
    @Throws(PosException::class)override fun `deleteRequest`(`personId`: kotlin.Long, `unixNow`: kotlin.Long): OfficeRequest {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_delete_request(
                        it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterLong.lower(`unixNow`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }
    }

    // Sends both the personId and the full fields, so the native side receives the id and the
    // values together.
    @Throws(PosException::class)override fun `editRequest`(`personId`: kotlin.Long, `fields`: EmployeeFields, `unixNow`: kotlin.Long): OfficeRequest {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_edit_request(
                        it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    FfiConverterLong.lower(`unixNow`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }
    }

    // A null personId is lowered by the optional converter and reaches the native side as an
    // absent value rather than as 0.
    @Throws(PosException::class)override fun `form`(`personId`: kotlin.Long?): EmployeeForm {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_form(
                        it,
                    FfiConverterOptionalLong.lower(`personId`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeeForm.lift(it)
        }
    }

    // Needs only the time; the session handle carries the rest of the context.
    @Throws(PosException::class)override fun `jobsRequest`(`unixNow`: kotlin.Long): OfficeRequest {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_jobs_request(
                        it,
                    FfiConverterLong.lower(`unixNow`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeOfficeRequest.lift(it)
        }
    }

    
    // The query record is lowered whole and the native result is lifted into an EmployeesList.
    @Throws(PosException::class)override fun `list`(`query`: EmployeesQuery): EmployeesList {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_list(
                        it,
                    FfiConverterTypeEmployeesQuery.lower(`query`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeesList.lift(it)
        }
    }

    // Takes a UShort status and a String body as given and passes them through unchanged together
    // with the fields.
    @Throws(PosException::class)override fun `readAdd`(`fields`: EmployeeFields, `status`: kotlin.UShort, `body`: kotlin.String): EmployeeSaved {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_read_add(
                        it,
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    FfiConverterUShort.lower(`status`),
                    FfiConverterString.lower(`body`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeeSaved.lift(it)
        }
    }

    // Besides personId, status and body it passes the done count as a Long and returns an
    // EmployeesDeleted.
    @Throws(PosException::class)override fun `readDelete`(`personId`: kotlin.Long, `done`: kotlin.Long, `status`: kotlin.UShort, `body`: kotlin.String): EmployeesDeleted {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_read_delete(
                        it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterLong.lower(`done`),
                    FfiConverterUShort.lower(`status`),
                    FfiConverterString.lower(`body`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeesDeleted.lift(it)
        }
    }

    // Like readAdd, with the personId of an existing employee sent before the fields.
    @Throws(PosException::class)override fun `readEdit`(`personId`: kotlin.Long, `fields`: EmployeeFields, `status`: kotlin.UShort, `body`: kotlin.String): EmployeeSaved {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_read_edit(
                        it,
                    FfiConverterLong.lower(`personId`),
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    FfiConverterUShort.lower(`status`),
                    FfiConverterString.lower(`body`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeeSaved.lift(it)
        }
    }

    // Takes only a status and a body, and returns an EmployeeForm just as form does.
    @Throws(PosException::class)override fun `readJobs`(`status`: kotlin.UShort, `body`: kotlin.String): EmployeeForm {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_read_jobs(
                        it,
                    FfiConverterUShort.lower(`status`),
                    FfiConverterString.lower(`body`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeeForm.lift(it)
        }
    }

    // A null personId goes through the optional converter and the time is a String, matching
    // delete rather than the Long-based request methods.
    @Throws(PosException::class)override fun `save`(`personId`: kotlin.Long?, `fields`: EmployeeFields, `now`: kotlin.String): EmployeeSaved {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_save(
                        it,
                    FfiConverterOptionalLong.lower(`personId`),
                    FfiConverterTypeEmployeeFields.lower(`fields`),
                    FfiConverterString.lower(`now`),
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeeSaved.lift(it)
        }
    }

    // Passes only the cloned handle and lifts the result into an EmployeesScreen.
    @Throws(PosException::class)override fun `screen`(): EmployeesScreen {
        return callWithHandle {
            val handler = PosException.ErrorHandler
            val _status = UniffiRustCallStatus()
            val value = UniffiLib.uniffi_rpos_core_fn_method_employeessession_screen(
                        it,
                    _status)
            uniffiCheckCallStatus(handler, _status)
            value
        }.let {
            FfiConverterTypeEmployeesScreen.lift(it)
        }
    }

    

    // An empty companion lets extension functions be declared on EmployeesSession.Companion.
    companion object

}
