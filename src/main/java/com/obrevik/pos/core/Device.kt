package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A device file behind the lock screen.
 *
 * Created, created standalone, recovered or opened through the companion;
 * [unlock] turns a person's password and the clock into a [Shop].
 */
public open class Device : Disposable, AutoCloseable, DeviceInterface
{

    // Registers a cleaner so the native object is still freed if this becomes unreachable without
    // destroy or close.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks a placeholder with no native object. The clean action skips it, and
    // uniffiCloneHandle throws.
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the object's own reference, and each running call adds one. The native
    // object is freed only when the count reaches 0. For example, with one call running the count
    // is 2; destroy drops it to 1, and that call's finally block drops it to 0 and frees.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // Only the first call takes effect. If calls are still running, freeing waits until the last
    // of them finishes.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Synchronized delegation lets `use { }` and try-with-resources release the device through the
    // same single-shot path.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // 0 means destroy has run and no calls remain, so the handle may already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Incrementing past this would wrap the counter negative and break the zero check.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // Each call gets its own clone of the handle. The stored handle is never passed across
            // directly.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Covers the case where destroy ran while this call was in flight. The last call
                // to leave does the freeing.
                cleanable?.clean()
            }
        }
    }

    // Holds only the handle, not the Device, because a cleaner action that referenced its owner
    // would keep the owner reachable and never run.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_device(handle, status)
            }
        }
    }

    // Throws for placeholder objects, since they have no native object to clone.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_device(handle, status)
        }
    }

    // Constructors

    companion object {
        /** Create a device file. */
        @Throws(PosException::class, )
        public fun `create`(`file`: kotlin.String, `personId`: kotlin.Long, `password`: kotlin.String, `signedInAt`: kotlin.Long): Device {
            // Each factory returns a Device that owns a fresh native handle. Native failures
            // surface as PosException.
            return FfiConverterTypeDevice.lift(
                uniffiRustCallWithError(PosException.ErrorHandler) { status ->
                    UniffiLib.uniffi_rpos_core_fn_constructor_device_create(
                        FfiConverterString.lower(`file`),
                        FfiConverterLong.lower(`personId`),
                        FfiConverterString.lower(`password`),
                        FfiConverterLong.lower(`signedInAt`),
                        status,
                    )
                }
            )
        }
    
        /**
         * Create a new standalone shop with its first device in [folder].
         */
        @Throws(PosException::class, )
        public fun `createStandalone`(`folder`: kotlin.String, `shopName`: kotlin.String, `owner`: StandaloneOwner, `password`: kotlin.String, `branchName`: kotlin.String, `language`: kotlin.String, `now`: kotlin.Long): Device {
            return FfiConverterTypeDevice.lift(
                uniffiRustCallWithError(PosException.ErrorHandler) { status ->
                    UniffiLib.uniffi_rpos_core_fn_constructor_device_create_standalone(
                        FfiConverterString.lower(`folder`),
                        FfiConverterString.lower(`shopName`),
                        FfiConverterTypeStandaloneOwner.lower(`owner`),
                        FfiConverterString.lower(`password`),
                        FfiConverterString.lower(`branchName`),
                        FfiConverterString.lower(`language`),
                        FfiConverterLong.lower(`now`),
                        status,
                    )
                }
            )
        }
    
        /** Open an existing device file. */
        @Throws(PosException::class, )
        public fun open(`file`: kotlin.String): Device {
            return FfiConverterTypeDevice.lift(
                uniffiRustCallWithError(PosException.ErrorHandler) { status ->
                    UniffiLib.uniffi_rpos_core_fn_constructor_device_open(
                        FfiConverterString.lower(`file`),
                        status,
                    )
                }
            )
        }
    
        /**
         * Recover the owner of a standalone shop in [folder] with a recovery
         * [code], setting [newPassword].
         */
        @Throws(PosException::class, )
        public fun recoverStandalone(`folder`: kotlin.String, `code`: kotlin.String, `newPassword`: kotlin.String, `now`: kotlin.Long): Device {
            return FfiConverterTypeDevice.lift(
                uniffiRustCallWithError(PosException.ErrorHandler) { status ->
                    UniffiLib.uniffi_rpos_core_fn_constructor_device_recover_standalone(
                        FfiConverterString.lower(`folder`),
                        FfiConverterString.lower(`code`),
                        FfiConverterString.lower(`newPassword`),
                        FfiConverterLong.lower(`now`),
                        status,
                    )
                }
            )
        }
    
    }

    /** The on-disk path. */
    public override fun `file`(): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_file(it, status)
                }
            }
        )
    }
    
    /**
     * The people that can sign in on this device. No password needed.
     */
    override fun `people`(`now`: kotlin.Long): List<OfflinePerson> {
        // No password is needed, so this can fill a sign-in picker before anyone unlocks.
        return FfiConverterSequenceTypeOfflinePerson.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_people(
                        it,
                        FfiConverterLong.lower(`now`),
                        status,
                    )
                }
            }
        )
    }
    
    /**
     * Whether [takeRecoveryCode] has something to yield.
     */
    override fun `recoveryOffered`(): kotlin.Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_recovery_offered(
                        it,
                        status,
                    )
                }
            }
        )
    }
    
    /**
     * Sign in by person id and password, opening their shop.
     */
    @Throws(PosException::class, )override fun `signInOnline`(`personId`: kotlin.Long, `password`: kotlin.String, `signedInAt`: kotlin.Long, `unlockKey`: kotlin.ByteArray): Shop {
        return FfiConverterTypeShop.lift(
            callWithHandle {
                // A wrong password or other native failure is thrown as PosException instead of
                // returning a Shop.
                uniffiRustCallWithError(PosException) { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_sign_in_online(
                        it,
                        FfiConverterLong.lower(`personId`),
                        FfiConverterString.lower(`password`),
                        FfiConverterLong.lower(`signedInAt`),
                        FfiConverterByteArray.lower(`unlockKey`),
                        status,
                    )
                }
            }
        )
    }
    
    /**
     * The recovery code, if one is on offer; `null` otherwise.
     */
    override fun `takeRecoveryCode`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_take_recovery_code(
                        it,
                        status,
                    )
                }
            }
        )
    }
    
    /** Open with the person's password at [now], opening their shop. */
    @Throws(PosException::class, )override fun `unlock`(`personId`: kotlin.Long, `password`: kotlin.String, `now`: kotlin.Long): Shop {
        return FfiConverterTypeShop.lift(
            callWithHandle {
                // Same error path as signInOnline. On success the returned Shop is a separate
                // object with its own handle.
                uniffiRustCallWithError(PosException) { status ->
                    UniffiLib.uniffi_rpos_core_fn_method_device_unlock(
                        it,
                        FfiConverterLong.lower(`personId`),
                        FfiConverterString.lower(`password`),
                        FfiConverterLong.lower(`now`),
                        status,
                    )
                }
            }
        )
    }
    
    

}
