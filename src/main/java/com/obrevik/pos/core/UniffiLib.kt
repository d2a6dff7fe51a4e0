/*
 * Binds Kotlin to the native rpos_core library through JNA direct mapping. Each external function
 * is linked by its exact name to an exported symbol the first time the object is touched. Object
 * handles travel as Long values: constructors, clone_* and shop open_* calls produce them, methods
 * take one as ptr, and each handle is released by one matching free_* call. Most calls fill a
 * UniffiRustCallStatus that callers check before using the return value. Structured values cross
 * as RustBuffer.ByValue, and the rust_future functions run the poll, complete and free sequence,
 * one set per return type.
 */
package com.obrevik.pos.core

import com.sun.jna.Native

/**
 * Singleton holding every native entry point of the library. Kotlin runs its init block once, on
 * first access, as the JVM initializer of the object's class. So no external function here can run
 * before registration and the integrity checks have finished. If that initializer throws, for
 * example because the library cannot be loaded, the first access fails with
 * ExceptionInInitializerError. Every later access then fails with NoClassDefFoundError, so a load
 * failure cannot be retried in the same class loader.
 */
internal object UniffiLib {
    // Cleaner shared by every object handle of the library, created on first use
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    /**
     * Registration comes first so that the external functions are bound before anything else in
     * the object runs. The integrity object is touched second, so its checks complete before this
     * initializer returns. Only after both steps can any caller reach a native function.
     */
    init {
        // JNA direct mapping binds each Kotlin external function of this class to the native
        // symbol with the same name. It takes the calling convention from the declared parameter
        // types: Long as 64-bit, Int as 32-bit, Short as 16-bit, Byte as 8-bit. Renaming a
        // function, or changing a parameter's type or order, breaks the match with the native
        // export. The library to load is chosen by findLibraryName from the component name
        // rpos_core.
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "rpos_core"))
        // Touching the object runs the contract version and checksum checks before any call.
        IntegrityCheckingUniffiLib
    }

    /**
     * The cancel functions take only a future handle and no call status, so any failure inside
     * them never reaches Kotlin. There is one variant per result type, and a handle must go to the
     * variant matching the type it was created for. In UniFFI's future protocol, cancel may be
     * called before complete, and the handle still has to be released afterwards with the matching
     * free call.
     */
    external fun ffi_rpos_core_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    /**
     * Cancels a future whose result is a serialized RustBuffer. Futures for records, strings,
     * lists and other compound values use this variant, not one of the primitive ones.
     */
    external fun ffi_rpos_core_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    /**
     * Cancels a future that yields no value. This is the variant for native async functions whose
     * Kotlin result is Unit.
     */
    external fun ffi_rpos_core_rust_future_cancel_void(`handle`: Long,
    ): Unit
    /**
     * The complete functions read the final result of a future once polling has reported it ready.
     * Any error or panic is written into uniffi_out_err. When that status reports a failure, the
     * returned Float or other primitive must not be used as a result. Each handle is completed
     * once and then freed.
     */
    external fun ffi_rpos_core_rust_future_complete_f32(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Float
    external fun ffi_rpos_core_rust_future_complete_f64(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Double
    external fun ffi_rpos_core_rust_future_complete_i16(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Short
    external fun ffi_rpos_core_rust_future_complete_i32(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Int
    external fun ffi_rpos_core_rust_future_complete_i64(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun ffi_rpos_core_rust_future_complete_i8(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * Returns the future's result as a RustBuffer owned by the caller. After decoding it, the
     * caller must release it with ffi_rpos_core_rustbuffer_free, or the native memory stays
     * allocated. If the status reports an error, the error details arrive in the status buffer
     * instead.
     */
    external fun ffi_rpos_core_rust_future_complete_rust_buffer(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * A native u16 comes back in a signed 16-bit Short carrying the same bits. Values above 32767
     * appear negative: 40000 arrives as -25536, since 40000 minus 65536 is -25536. Converting with
     * toUShort() gives 40000 back.
     */
    external fun ffi_rpos_core_rust_future_complete_u16(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Short
    /**
     * A native u32 comes back in a signed Int carrying the same bits. For example, 3000000000
     * arrives as -1294967296, since 3000000000 minus 4294967296 is -1294967296. Converting with
     * toUInt() restores it.
     */
    external fun ffi_rpos_core_rust_future_complete_u32(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Int
    /**
     * A native u64 comes back in a signed Long carrying the same bits. 2^63 arrives as
     * Long.MIN_VALUE. Only toULong() gives unsigned values above 9223372036854775807 back
     * correctly.
     */
    external fun ffi_rpos_core_rust_future_complete_u64(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * A native u8 comes back in a signed Byte. 200 arrives as -56, because 200 minus 256 is -56.
     * Masking with 0xFF, or calling toUByte(), restores 200.
     */
    external fun ffi_rpos_core_rust_future_complete_u8(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * Completing a void future returns nothing. Success or failure shows only in uniffi_out_err,
     * so the status is the only thing to check here.
     */
    external fun ffi_rpos_core_rust_future_complete_void(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * The free functions release a future handle and take no call status. Each handle is freed
     * exactly once, after complete or cancel. Using the handle after it has been freed is outside
     * the protocol, because the native side no longer holds the future.
     */
    external fun ffi_rpos_core_rust_future_free_f32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_f64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_i16(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_i32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_i64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_i8(`handle`: Long,
    ): Unit
    /**
     * Frees a future created for a RustBuffer result. Any buffer already returned by the complete
     * call is a separate allocation and still needs its own rustbuffer_free.
     */
    external fun ffi_rpos_core_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_u16(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_u32(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_u64(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_u8(`handle`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * The poll functions ask the native side to advance a future. They report progress later
     * through callback, passing back callbackData so Kotlin can match the report to its waiting
     * continuation. The callback object must stay strongly reachable until it fires, since JNA
     * would otherwise let it be collected while native code still holds it. Polling is repeated
     * until the callback reports the result is ready, and only then is complete called.
     */
    external fun ffi_rpos_core_rust_future_poll_f32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_f64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_i16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_i32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_i64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_i8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    /**
     * Polls a future whose result will be a RustBuffer. The polling contract is the same as for
     * the primitive variants. Only the matching complete and free calls differ.
     */
    external fun ffi_rpos_core_rust_future_poll_rust_buffer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_u16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_u32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_u64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    external fun ffi_rpos_core_rust_future_poll_u8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    /**
     * Polls a future that yields Unit. Even without a value, the caller still polls until ready,
     * then completes the future to learn whether it failed.
     */
    external fun ffi_rpos_core_rust_future_poll_void(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    /**
     * Asks the native allocator for a buffer of the given size in bytes. The size is a Long, so
     * Kotlin can request any non-negative 64-bit size. Whether a given size succeeds shows in
     * uniffi_out_err. The returned buffer belongs to the caller until it is freed or handed to a
     * native call.
     */
    external fun ffi_rpos_core_rustbuffer_alloc(`size`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Releases a RustBuffer back to the native allocator. It is needed for each buffer a call
     * returns, once its contents have been read. Freeing the same buffer twice, or freeing one
     * that was already passed by value into another call, is outside the contract.
     */
    external fun ffi_rpos_core_rustbuffer_free(`buf`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Builds a native RustBuffer from bytes held on the Kotlin side and described by ForeignBytes.
     * The result is a separate native allocation that the caller owns and must free.
     */
    external fun ffi_rpos_core_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Grows a buffer so it can hold additional more bytes. The input buffer is passed by value and
     * a buffer is returned. From then on only the returned value may be used, since its data
     * pointer can differ from the one passed in.
     */
    external fun ffi_rpos_core_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
        `additional`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The clone functions take an object handle and return a second handle to the same native
     * object. Every handle, whether original or cloned, counts as its own reference, and each one
     * is released by one call to the matching free function. In UniFFI's object protocol, a clone
     * is taken for each method call and passed as ptr.
     */
    external fun uniffi_rpos_core_fn_clone_activitylogsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_attributessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_cashupssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_customerssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Clones a Device handle. The new handle must later go to uniffi_rpos_core_fn_free_device,
     * never to the free function of another object type.
     */
    external fun uniffi_rpos_core_fn_clone_device(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_devicessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_employeessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_expensecategoriessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_expensessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_giftcardssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_homesession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_itemkitssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_itemssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_noticessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_phonessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_readingssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_receivingsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_refersession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_registersession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_reportssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_settingssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Clones a Shop handle. Shop handles are also the ptr for every shop method, including the
     * open_* calls that create the session objects.
     */
    external fun uniffi_rpos_core_fn_clone_shop(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_supplierssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_taxessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_timesheetsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_clone_trainingsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Constructs a Device and returns its new handle as a Long. personId and signedInAt are plain
     * 64-bit integers, while file and password are serialized buffers. A failure is reported only
     * through uniffi_out_err, so the returned Long means nothing unless the status shows success.
     */
    external fun uniffi_rpos_core_fn_constructor_device_create(`file`: RustBuffer.ByValue,
        `personId`: Long,
        `password`: RustBuffer.ByValue,
        `signedInAt`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Second Device constructor. It takes six serialized string-like buffers and now as a plain
     * Long. As with every constructor here, the handle it returns is owned by the caller and
     * released with free_device.
     */
    external fun uniffi_rpos_core_fn_constructor_device_create_standalone(`folder`: RustBuffer.ByValue,
        `shopName`: RustBuffer.ByValue,
        `owner`: RustBuffer.ByValue,
        `password`: RustBuffer.ByValue,
        `branchName`: RustBuffer.ByValue,
        `language`: RustBuffer.ByValue,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Constructor that takes only a file buffer. Like the other Device constructors, it yields a
     * handle only when uniffi_out_err reports success.
     */
    external fun uniffi_rpos_core_fn_constructor_device_open(`file`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Constructor taking folder, code and newPassword as buffers and now as a Long. It returns a
     * Device handle that the caller releases with free_device.
     */
    external fun uniffi_rpos_core_fn_constructor_device_recover_standalone(`folder`: RustBuffer.ByValue,
        `code`: RustBuffer.ByValue,
        `newPassword`: RustBuffer.ByValue,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * The free functions release one object handle each. Unlike the future free calls, they take a
     * call status. After a handle has been passed here, neither it nor any method call using it as
     * ptr is valid.
     */
    external fun uniffi_rpos_core_fn_free_activitylogsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_attributessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_cashupssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_customerssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Releases a Device handle obtained from one of the four constructors or from clone_device.
     */
    external fun uniffi_rpos_core_fn_free_device(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_devicessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_employeessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_expensecategoriessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_expensessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_giftcardssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_homesession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_itemkitssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_itemssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_noticessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_phonessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_readingssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_receivingsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_refersession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_registersession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_reportssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_settingssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Releases a Shop handle. Session handles produced by that shop's open_* calls are separate
     * handles, each with its own free function.
     */
    external fun uniffi_rpos_core_fn_free_shop(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_supplierssession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_taxessession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_timesheetsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_free_trainingsession(`handle`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Top-level function with no input besides the call status. It returns a RustBuffer that the
     * caller decodes and then frees.
     */
    external fun uniffi_rpos_core_fn_func_core_version(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_default_money_style(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a boolean lowered to Byte, using UniFFI's convention of 0 for false and 1 for true.
     * The file argument is a serialized buffer.
     */
    external fun uniffi_rpos_core_fn_func_device_is_set_up(`file`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * The amount is a Long count of centavos, a hundredth of the unit, so 12345 centavos stands
     * for 123.45. The 64-bit range allows amounts up to 9223372036854775807 centavos with no
     * overflow on the way in. style is a serialized buffer, and the formatted result comes back as
     * a buffer the caller frees.
     */
    external fun uniffi_rpos_core_fn_func_format_money(`centavos`: Long,
        `style`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Quantities arrive as thousandths in a Long, so 2500 stands for 2.5 units. decimals is a
     * signed Byte, which limits it to the range -128 to 127 on the Kotlin side.
     */
    external fun uniffi_rpos_core_fn_func_format_quantity(`thousandths`: Long,
        `decimals`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Both passwords are passed as serialized buffers. The check result comes back as a buffer
     * that the caller decodes and frees.
     */
    external fun uniffi_rpos_core_fn_func_free_password_check(`password`: RustBuffer.ByValue,
        `repeatPassword`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_free_start_check(`shopName`: RustBuffer.ByValue,
        `owner`: RustBuffer.ByValue,
        `password`: RustBuffer.ByValue,
        `repeatPassword`: RustBuffer.ByValue,
        `branchName`: RustBuffer.ByValue,
        `language`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_free_tier_caps(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * limit is a signed 32-bit Int, so the largest value Kotlin can pass is 2147483647. feed is a
     * serialized buffer.
     */
    external fun uniffi_rpos_core_fn_func_home_news(`feed`: RustBuffer.ByValue,
        `limit`: Int,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_home_news_fallback(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a Byte holding a boolean, 0 or 1, and takes a JSON text as a serialized buffer.
     */
    external fun uniffi_rpos_core_fn_func_load_vat_exempt_list(`json`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * Parses text into a scaled Long. scale is passed as a Byte. As with every call that has a
     * status, the Long result is meaningful only when uniffi_out_err reports success.
     */
    external fun uniffi_rpos_core_fn_func_parse_amount(`text`: RustBuffer.ByValue,
        `scale`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_func_qr_code(`text`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_special_id_label(`code`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_sync_code(`typed`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes six serialized buffers in a fixed order. The native side binds arguments by position,
     * not by name, so the Kotlin caller must keep this order.
     */
    external fun uniffi_rpos_core_fn_func_sync_pair_body(`code`: RustBuffer.ByValue,
        `publicKey`: RustBuffer.ByValue,
        `keyStore`: RustBuffer.ByValue,
        `name`: RustBuffer.ByValue,
        `platform`: RustBuffer.ByValue,
        `appVersion`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * status is carried as a Short, and body as a buffer. A status of 404 passes through
     * unchanged, but any value above 32767 would need the unsigned conversion described for u16.
     */
    external fun uniffi_rpos_core_fn_func_sync_read_copy(`status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_sync_read_pair(`status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_sync_read_signin(`status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a plain Long rather than a buffer, so there is nothing to free afterwards. The value
     * is valid only on a successful status.
     */
    external fun uniffi_rpos_core_fn_func_sync_schema(`uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_func_sync_signin_body(`username`: RustBuffer.ByValue,
        `password`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The request time is a Long, and the four string-like parts are buffers passed in the order
     * method, uri, time, body, person.
     */
    external fun uniffi_rpos_core_fn_func_sync_signing_text(`method`: RustBuffer.ByValue,
        `uri`: RustBuffer.ByValue,
        `time`: Long,
        `body`: RustBuffer.ByValue,
        `person`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_test_shop_machine(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Converts a scaled Long into text returned in a RustBuffer. scale is a Byte, like
     * parse_amount's scale.
     */
    external fun uniffi_rpos_core_fn_func_to_decimal(`value`: Long,
        `scale`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_training_offers(`files`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_vat_exempt_list_in_use(`uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_func_web_pass_page(`page`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Session methods take the object handle as ptr, followed by their arguments. Here both query
     * and now are serialized buffers, unlike the device calls, which pass their times as Long.
     */
    external fun uniffi_rpos_core_fn_method_activitylogsession_export_csv(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_activitylogsession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_activitylogsession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * definitionId is a plain Long, while value is serialized. The result buffer must be decoded
     * and then freed.
     */
    external fun uniffi_rpos_core_fn_method_attributessession_add_value(`ptr`: Long,
        `definitionId`: Long,
        `value`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Bulk calls take their id lists as one serialized buffer. The list has to be encoded with the
     * same converter the native side expects for the list type.
     */
    external fun uniffi_rpos_core_fn_method_attributessession_delete(`ptr`: Long,
        `definitionIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_form(`ptr`: Long,
        `definitionId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_remove_value(`ptr`: Long,
        `definitionId`: Long,
        `value`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_restore(`ptr`: Long,
        `definitionIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_save(`ptr`: Long,
        `definitionId`: Long,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_attributessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * locationId is a plain Long and now a buffer. The pairing of a Long id with a serialized
     * timestamp repeats throughout the cashup methods.
     */
    external fun uniffi_rpos_core_fn_method_cashupssession_choose_branch(`ptr`: Long,
        `locationId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_close_shift(`ptr`: Long,
        `cashupId`: Long,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_closing_form(`ptr`: Long,
        `cashupId`: Long,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_delete(`ptr`: Long,
        `cashupIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_drawer(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_drawer_save(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_drawer_void(`ptr`: Long,
        `moveId`: Long,
        `reason`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Here cashupId is a RustBuffer, not a Long as in close_shift or slip. So the Kotlin side must
     * lower it through its own converter, not pass a number.
     */
    external fun uniffi_rpos_core_fn_method_cashupssession_form(`ptr`: Long,
        `cashupId`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_open_shift(`ptr`: Long,
        `amount`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_opening_form(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_restore(`ptr`: Long,
        `cashupIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes three buffers in order: cashupId, fields, now. Swapping two buffer arguments still
     * type-checks in Kotlin, because all three have the same JNA type, so the order must be kept
     * by hand.
     */
    external fun uniffi_rpos_core_fn_method_cashupssession_save(`ptr`: Long,
        `cashupId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_slip(`ptr`: Long,
        `cashupId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_today(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_cashupssession_typed(`ptr`: Long,
        `cashupId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_customerssession_delete(`ptr`: Long,
        `personIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_customerssession_form(`ptr`: Long,
        `personId`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_customerssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_customerssession_save(`ptr`: Long,
        `personId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_customerssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a buffer read from a Device handle. Like any returned buffer, it is freed after
     * decoding.
     */
    external fun uniffi_rpos_core_fn_method_device_file(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_device_people(`ptr`: Long,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Boolean result as Byte, 0 or 1, read from a Device handle.
     */
    external fun uniffi_rpos_core_fn_method_device_recovery_offered(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * Returns a Long, not a buffer. personId and signedInAt are 64-bit integers, and password and
     * unlockKey are serialized buffers.
     */
    external fun uniffi_rpos_core_fn_method_device_sign_in_online(`ptr`: Long,
        `personId`: Long,
        `password`: RustBuffer.ByValue,
        `signedInAt`: Long,
        `unlockKey`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Returns a buffer from the Device. The caller frees it once it has been decoded.
     */
    external fun uniffi_rpos_core_fn_method_device_take_recovery_code(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a Long from a Device handle. personId and now are plain integers, and password is a
     * buffer.
     */
    external fun uniffi_rpos_core_fn_method_device_unlock(`ptr`: Long,
        `personId`: Long,
        `password`: RustBuffer.ByValue,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * The *_request methods take unixNow as a plain Long and return a buffer. The screen and
     * read_* methods of the same session take now as a serialized buffer instead.
     */
    external fun uniffi_rpos_core_fn_method_devicessession_code_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_devicessession_list_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The read_* methods take a status as a Short and a body buffer. The usual 16-bit limits apply
     * to the status: values up to 32767 pass unchanged.
     */
    external fun uniffi_rpos_core_fn_method_devicessession_read_code(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_devicessession_read_list(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_devicessession_read_unpair(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_devicessession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_devicessession_unpair_request(`ptr`: Long,
        `deviceId`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * fields is a serialized buffer and unixNow a Long. The result buffer comes back to the caller
     * to decode and free.
     */
    external fun uniffi_rpos_core_fn_method_employeessession_add_request(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_check(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_delete(`ptr`: Long,
        `personIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_delete_request(`ptr`: Long,
        `personId`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_edit_request(`ptr`: Long,
        `personId`: Long,
        `fields`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_form(`ptr`: Long,
        `personId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_jobs_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_read_add(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes personId and done as Longs, then status as a Short and body as a buffer, in this
     * order.
     */
    external fun uniffi_rpos_core_fn_method_employeessession_read_delete(`ptr`: Long,
        `personId`: Long,
        `done`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_read_edit(`ptr`: Long,
        `personId`: Long,
        `fields`: RustBuffer.ByValue,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_read_jobs(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_save(`ptr`: Long,
        `personId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_employeessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensecategoriessession_delete(`ptr`: Long,
        `expenseCategoryIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensecategoriessession_form(`ptr`: Long,
        `expenseCategoryId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensecategoriessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensecategoriessession_save(`ptr`: Long,
        `expenseCategoryId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensecategoriessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_delete(`ptr`: Long,
        `expenseIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_form(`ptr`: Long,
        `expenseId`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_restore(`ptr`: Long,
        `expenseIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_save(`ptr`: Long,
        `expenseId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_expensessession_suggest_suppliers(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_delete(`ptr`: Long,
        `giftcardIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_form(`ptr`: Long,
        `giftcardId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_save(`ptr`: Long,
        `giftcardId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_giftcardssession_suggest_customers(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_homesession_acknowledge_notice(`ptr`: Long,
        `noticeId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_homesession_hide(`ptr`: Long,
        `card`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_homesession_notice_board(`ptr`: Long,
        `search`: RustBuffer.ByValue,
        `category`: RustBuffer.ByValue,
        `offset`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_homesession_panel(`ptr`: Long,
        `name`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_homesession_screen(`ptr`: Long,
        `drawn`: RustBuffer.ByValue,
        `offers`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_delete(`ptr`: Long,
        `itemKitIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_form(`ptr`: Long,
        `itemKitId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_save(`ptr`: Long,
        `itemKitId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_suggest_items(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemkitssession_suggest_kit_items(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * itemId is a Long, while the stock change and the time are serialized buffers.
     */
    external fun uniffi_rpos_core_fn_method_itemssession_adjust_stock(`ptr`: Long,
        `itemId`: Long,
        `change`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_attribute_fields(`ptr`: Long,
        `links`: RustBuffer.ByValue,
        `chosen`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_bulk_edit(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_bulk_form(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_delete(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_dismiss_vat_exempt(`ptr`: Long,
        `itemId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_form(`ptr`: Long,
        `itemId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_make_vat_exempt(`ptr`: Long,
        `itemId`: Long,
        `choice`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * all is a boolean lowered to Byte, with 0 for false and 1 for true, placed between the id
     * list and the choice buffer.
     */
    external fun uniffi_rpos_core_fn_method_itemssession_make_vat_exempt_bulk(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `all`: Byte,
        `choice`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_restore(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_restore_vat_exempt(`ptr`: Long,
        `itemId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * andNew is a boolean passed as Byte, 0 or 1, between the fields buffer and the now buffer.
     */
    external fun uniffi_rpos_core_fn_method_itemssession_save(`ptr`: Long,
        `itemId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `andNew`: Byte,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_stock_after(`ptr`: Long,
        `itemId`: Long,
        `locationId`: Long,
        `change`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * limit and offset are both Longs, while locationId is a buffer. That lets locationId carry a
     * value that a plain Long cannot.
     */
    external fun uniffi_rpos_core_fn_method_itemssession_stock_card(`ptr`: Long,
        `itemId`: Long,
        `locationId`: RustBuffer.ByValue,
        `limit`: Long,
        `offset`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_stock_form(`ptr`: Long,
        `itemId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_vat_ask(`ptr`: Long,
        `itemId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_vat_exempt_bulk_form(`ptr`: Long,
        `itemIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_itemssession_vat_notice(`ptr`: Long,
        `itemId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_noticessession_delete(`ptr`: Long,
        `noticeIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_noticessession_form(`ptr`: Long,
        `noticeId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_noticessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_noticessession_save(`ptr`: Long,
        `noticeId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_noticessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * phoneId is a Long, action a buffer and unixNow a Long. The request comes back as a buffer.
     */
    external fun uniffi_rpos_core_fn_method_phonessession_action_request(`ptr`: Long,
        `phoneId`: Long,
        `action`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_phonessession_list_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_phonessession_read_action(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_phonessession_read_list(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_phonessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * machineId and z are both plain Longs, and now is a serialized buffer.
     */
    external fun uniffi_rpos_core_fn_method_readingssession_close_z(`ptr`: Long,
        `machineId`: Long,
        `z`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_readingssession_x_print(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_readingssession_x_reading(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_readingssession_z_print(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_readingssession_z_reading(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_add_item(`ptr`: Long,
        `item`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a boolean as Byte, not a page buffer. packs, packSize and cost all arrive as
     * serialized buffers.
     */
    external fun uniffi_rpos_core_fn_method_receivingsession_add_item_id(`ptr`: Long,
        `itemId`: Long,
        `packs`: RustBuffer.ByValue,
        `packSize`: RustBuffer.ByValue,
        `cost`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_rpos_core_fn_method_receivingsession_approve_draft(`ptr`: Long,
        `draftId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_cancel(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_change_mode(`ptr`: Long,
        `mode`: RustBuffer.ByValue,
        `source`: Long,
        `destination`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_complete(`ptr`: Long,
        `paymentType`: RustBuffer.ByValue,
        `amountTendered`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_complete_requisition(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_delete_line(`ptr`: Long,
        `line`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_draft(`ptr`: Long,
        `draftId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_drafts(`ptr`: Long,
        `tab`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_edit_line(`ptr`: Long,
        `line`: Long,
        `edit`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_finish(`ptr`: Long,
        `form`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_last_saved(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_page(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_receipt(`ptr`: Long,
        `receivingId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_recovery(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_reject_draft(`ptr`: Long,
        `draftId`: Long,
        `reason`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_remove_supplier(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_reprint(`ptr`: Long,
        `receivingId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_search_items(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_search_suppliers(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_receivingsession_select_supplier(`ptr`: Long,
        `supplierId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns Unit, so any failure shows only through uniffi_out_err.
     */
    external fun uniffi_rpos_core_fn_method_receivingsession_set_comment(`ptr`: Long,
        `comment`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * source and destination are plain Longs, and the call returns nothing. Errors can be seen
     * only in the status.
     */
    external fun uniffi_rpos_core_fn_method_receivingsession_set_locations(`ptr`: Long,
        `source`: Long,
        `destination`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_receivingsession_set_mode(`ptr`: Long,
        `mode`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * ticked is a boolean carried as Byte, 0 or 1. The call returns Unit.
     */
    external fun uniffi_rpos_core_fn_method_receivingsession_set_print_after_sale(`ptr`: Long,
        `ticked`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_receivingsession_set_reference(`ptr`: Long,
        `reference`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_refersession_check_gcash(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_refersession_gcash_request(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_refersession_page_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_refersession_read_gcash(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_refersession_read_page(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * item is a serialized buffer. The updated state comes back as a buffer the caller decodes and
     * frees.
     */
    external fun uniffi_rpos_core_fn_method_registersession_add_item(`ptr`: Long,
        `item`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_add_payment(`ptr`: Long,
        `paymentType`: RustBuffer.ByValue,
        `amount`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_buyer(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_cancel(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_complete(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_delete_line(`ptr`: Long,
        `line`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_delete_payment(`ptr`: Long,
        `key`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns Unit, unlike most register methods, so the outcome is known only from
     * uniffi_out_err.
     */
    external fun uniffi_rpos_core_fn_method_registersession_delete_sale(`ptr`: Long,
        `saleId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_discard_suspended_sale(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_edit_line(`ptr`: Long,
        `line`: Long,
        `edit`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_open_cash(`ptr`: Long,
        `amount`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_page(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_receipt(`ptr`: Long,
        `saleId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_recovery(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_remove_customer(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_reprint(`ptr`: Long,
        `saleId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_sales_row(`ptr`: Long,
        `saleId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_screen(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_search_customers(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_search_gift_cards(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_search_items(`ptr`: Long,
        `term`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_select_customer(`ptr`: Long,
        `customerId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_set_buyer(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_set_comment(`ptr`: Long,
        `comment`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_set_invoice_number(`ptr`: Long,
        `number`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_set_mode(`ptr`: Long,
        `mode`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_set_mode_and_branch(`ptr`: Long,
        `mode`: RustBuffer.ByValue,
        `branch`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_set_payment_type(`ptr`: Long,
        `paymentType`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_set_price_work_orders(`ptr`: Long,
        `priced`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_set_print_after_sale(`ptr`: Long,
        `ticked`: Byte,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_registersession_set_stock_location(`ptr`: Long,
        `location`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Takes now as a buffer and returns a buffer. Like every session method, it needs a live
     * register session handle as ptr.
     */
    external fun uniffi_rpos_core_fn_method_registersession_suspend(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_suspended_sales(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_tiles(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_tiles_held(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_registersession_unsuspend(`ptr`: Long,
        `saleId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * token is a Long and uid a serialized buffer, and a buffer of lines is returned.
     */
    external fun uniffi_rpos_core_fn_method_reportssession_lines(`ptr`: Long,
        `token`: Long,
        `uid`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_reportssession_open(`ptr`: Long,
        `report`: RustBuffer.ByValue,
        `segments`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_reportssession_rows(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_reportssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_archive_location(`ptr`: Long,
        `locationId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * archived is a boolean as Byte, 0 or 1, placed between walletId and now.
     */
    external fun uniffi_rpos_core_fn_method_settingssession_archive_wallet(`ptr`: Long,
        `walletId`: Long,
        `archived`: Byte,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_machine_form(`ptr`: Long,
        `machineId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_remove_machine(`ptr`: Long,
        `machineId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_restore_location(`ptr`: Long,
        `locationId`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_save(`ptr`: Long,
        `tab`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_save_machine(`ptr`: Long,
        `machineId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * enabled is a boolean Byte, and rows a serialized buffer, passed in the order tab, enabled,
     * rows, now.
     */
    external fun uniffi_rpos_core_fn_method_settingssession_save_rows(`ptr`: Long,
        `tab`: RustBuffer.ByValue,
        `enabled`: Byte,
        `rows`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * lat, lng and radius are each serialized buffers, not floating-point numbers, so they must be
     * lowered through their converters.
     */
    external fun uniffi_rpos_core_fn_method_settingssession_save_spot(`ptr`: Long,
        `locationId`: Long,
        `lat`: RustBuffer.ByValue,
        `lng`: RustBuffer.ByValue,
        `radius`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_save_wallet_fees(`ptr`: Long,
        `walletId`: Long,
        `fields`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * on is a boolean as Byte, 0 or 1, between the tab buffer and the now buffer.
     */
    external fun uniffi_rpos_core_fn_method_settingssession_set_switch(`ptr`: Long,
        `tab`: RustBuffer.ByValue,
        `on`: Byte,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_spot_form(`ptr`: Long,
        `locationId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes three buffers in order: tab, now, device. A mistake in this order still compiles,
     * because all three have the same JNA type.
     */
    external fun uniffi_rpos_core_fn_method_settingssession_tab(`ptr`: Long,
        `tab`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `device`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_settingssession_wallet_fees(`ptr`: Long,
        `walletId`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns Unit, with personId and signedInAt as Longs and password as a buffer. Any failure
     * appears only in the call status.
     */
    external fun uniffi_rpos_core_fn_method_shop_allow_offline(`ptr`: Long,
        `personId`: Long,
        `password`: RustBuffer.ByValue,
        `signedInAt`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Boolean Byte result, 0 or 1, read from a Shop handle.
     */
    external fun uniffi_rpos_core_fn_method_shop_attributes_shown(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_rpos_core_fn_method_shop_bir_machine_id(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_device(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_edition(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_edits_modules(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_rpos_core_fn_method_shop_file(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * chunkRows is a signed Int, so the largest value Kotlin can pass is 2147483647. now is a
     * buffer.
     */
    external fun uniffi_rpos_core_fn_method_shop_free_export(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `chunkRows`: Int,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Boolean Byte result, 0 or 1. moduleId is passed as a serialized buffer.
     */
    external fun uniffi_rpos_core_fn_method_shop_has_module(`ptr`: Long,
        `moduleId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_rpos_core_fn_method_shop_info(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_limits(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_load_test_machine(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_shop_load_test_shop(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_shop_load_test_vat_exempt(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_shop_may_open_activity_log(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_rpos_core_fn_method_shop_menu(`ptr`: Long,
        `group`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_office_tiles(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The open_* methods return a new session handle as a Long. The caller owns that handle and
     * releases it with the free function of the session's own type, not with free_shop.
     */
    external fun uniffi_rpos_core_fn_method_shop_open_activity_log(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_attributes(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_cashups(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_customers(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_devices(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_employees(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_expense_categories(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_expenses(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_giftcards(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_home(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_item_kits(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_items(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_notices(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_phones(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_readings(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Unlike most open_* methods, this one also takes now as a buffer before returning the new
     * session handle.
     */
    external fun uniffi_rpos_core_fn_method_shop_open_receiving(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_refer(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Also takes a now buffer. The register session handle it returns is released with
     * uniffi_rpos_core_fn_free_registersession.
     */
    external fun uniffi_rpos_core_fn_method_shop_open_register(`ptr`: Long,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_reports(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_settings(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_suppliers(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_taxes(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_timesheet(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_shop_open_training(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * Returns a plain Long, so there is no buffer to free. It is valid only when the status
     * reports success.
     */
    external fun uniffi_rpos_core_fn_method_shop_person_id(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * status is a Short and body a buffer, the same pair the top-level sync_read_* functions take.
     */
    external fun uniffi_rpos_core_fn_method_shop_read_web_pass(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_register_view_choice(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a plain Long from the Shop handle.
     */
    external fun uniffi_rpos_core_fn_method_shop_sale_location(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * device is a serialized buffer, and the call returns Unit, so only the status reports
     * failure.
     */
    external fun uniffi_rpos_core_fn_method_shop_set_device(`ptr`: Long,
        `device`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_shop_set_register_view(`ptr`: Long,
        `view`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_set_test_receipt_template(`ptr`: Long,
        `template`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * Boolean Byte result, 0 or 1.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_has_unlock_key(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Byte
    /**
     * gzFile and manifest are buffers, while deviceId and now are Longs. The Shop sync calls take
     * now as a Long, unlike the shop calls limits and free_export, which take a buffer.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_import_copy(`ptr`: Long,
        `gzFile`: RustBuffer.ByValue,
        `manifest`: RustBuffer.ByValue,
        `deviceId`: Long,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_sync_person_header(`ptr`: Long,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * status is a Short, body a buffer and now a Long, in that order. The same signature is shared
     * with sync_push_answer.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_pull_answer(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * limit is a signed Int, so the largest value Kotlin can pass is 2147483647.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_pull_query(`ptr`: Long,
        `limit`: Int,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_shop_sync_push_answer(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * maxOps is a signed Int, with the same 2147483647 ceiling on the Kotlin side.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_push_batch(`ptr`: Long,
        `maxOps`: Int,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * personId and expiresAt are Longs, and token is a serialized buffer. The call returns Unit.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_set_person_token(`ptr`: Long,
        `personId`: Long,
        `token`: RustBuffer.ByValue,
        `expiresAt`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * unlockKey is a serialized buffer, and the call returns Unit, so only the status reports
     * failure.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_set_unlock_key(`ptr`: Long,
        `unlockKey`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    /**
     * now is a Long here, and the status snapshot comes back as a buffer that the caller frees.
     */
    external fun uniffi_rpos_core_fn_method_shop_sync_status(`ptr`: Long,
        `now`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * page is a buffer and unixNow a Long. The request is returned as a buffer.
     */
    external fun uniffi_rpos_core_fn_method_shop_web_pass_request(`ptr`: Long,
        `page`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes its id list as a single serialized buffer, like the other bulk delete calls.
     */
    external fun uniffi_rpos_core_fn_method_supplierssession_delete(`ptr`: Long,
        `supplierIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_supplierssession_form(`ptr`: Long,
        `supplierId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_supplierssession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_supplierssession_save(`ptr`: Long,
        `supplierId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_supplierssession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_categories(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_codes(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * taxRateIds is one serialized buffer holding the whole list.
     */
    external fun uniffi_rpos_core_fn_method_taxessession_delete_rates(`ptr`: Long,
        `taxRateIds`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_jurisdictions(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_list(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_rate_form(`ptr`: Long,
        `taxRateId`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * rows is a serialized buffer, and the save result is returned as a buffer.
     */
    external fun uniffi_rpos_core_fn_method_taxessession_save_categories(`ptr`: Long,
        `rows`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_save_codes(`ptr`: Long,
        `rows`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_save_jurisdictions(`ptr`: Long,
        `rows`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_save_rate(`ptr`: Long,
        `taxRateId`: RustBuffer.ByValue,
        `fields`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_taxessession_screen(`ptr`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * punch is a serialized buffer and unixNow a Long. The request comes back as a buffer.
     */
    external fun uniffi_rpos_core_fn_method_timesheetsession_add_request(`ptr`: Long,
        `punch`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_timesheetsession_list_request(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a plain Long, not a buffer, so nothing needs freeing. The value is valid only on a
     * successful status.
     */
    external fun uniffi_rpos_core_fn_method_timesheetsession_read_add(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    external fun uniffi_rpos_core_fn_method_timesheetsession_read_list(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Like read_add, returns a Long. status is a Short and body a buffer.
     */
    external fun uniffi_rpos_core_fn_method_timesheetsession_read_void(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Long
    /**
     * query and now are both buffers, whereas this session's request methods take unixNow as a
     * Long.
     */
    external fun uniffi_rpos_core_fn_method_timesheetsession_screen(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_timesheetsession_void_request(`ptr`: Long,
        `punchId`: Long,
        `reason`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * fields is a buffer and unixNow a Long. The request is returned as a buffer.
     */
    external fun uniffi_rpos_core_fn_method_trainingsession_ask_request(`ptr`: Long,
        `fields`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * id is a serialized buffer here, not a Long, so it must be lowered with its own converter.
     */
    external fun uniffi_rpos_core_fn_method_trainingsession_cancel_request(`ptr`: Long,
        `id`: RustBuffer.ByValue,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_trainingsession_list_request(`ptr`: Long,
        `unixNow`: Long,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_rpos_core_fn_method_trainingsession_read_ask(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns Unit, so the reading of the reply succeeds or fails only through uniffi_out_err.
     */
    external fun uniffi_rpos_core_fn_method_trainingsession_read_cancel(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_rpos_core_fn_method_trainingsession_read_list(`ptr`: Long,
        `status`: Short,
        `body`: RustBuffer.ByValue,
        `now`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * files is one serialized buffer. The screen comes back as a buffer that the caller decodes
     * and then frees.
     */
    external fun uniffi_rpos_core_fn_method_trainingsession_screen(`ptr`: Long,
        `files`: RustBuffer.ByValue,
        `uniffi_out_err`: UniffiRustCallStatus,
    ): RustBuffer.ByValue
}
