/*
 * Wraps a native items session held as a Long handle and exposes item editing, stock, bulk and
 * VAT-exemption operations on it. Each operation lowers its Kotlin arguments through FfiConverter
 * lower calls, runs the matching UniffiLib function inside callWithHandle and
 * uniffiRustCallWithError(PosException), then lifts the native result into a Kotlin type.
 * callWithHandle and destroy share callCounter: it starts at 1 for the owner, each call in
 * progress adds one, and whichever decrement reaches zero runs cleanable.clean(), which frees the
 * native object. Once the counter is zero, any further operation throws IllegalStateException
 * instead of touching the freed handle.
 */
package com.obrevik.pos.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements both Disposable and AutoCloseable, so callers can release it with destroy or with a
 * Kotlin use block; close only forwards to destroy.
 */
class ItemsSession : Disposable, AutoCloseable, ItemsSessionInterface
{

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // This constructor takes an existing handle and registers a UniffiCleanAction for it with
        // UniffiLib.CLEANER, so the stored Cleanable is the single path that frees this handle.
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Instantiates an object with no connected Rust object. Any call that needs
     * the handle fails.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A zero handle marks the no-handle state: uniffiCloneHandle throws InternalException for
        // it, and with cleanable null every cleanable?.clean() call does nothing.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1, standing for the owner's reference; destroy removes that one and each
    // callWithHandle adds and removes its own, so zero means the native object has been freed.
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Example: with no call in flight the counter goes 1 to 0 and the object is freed
                // here; if one call is running it goes 2 to 1, and that call's finally block does
                // the free when it drops to 0.
                cleanable?.clean()
            }
        }
    }

    // The lock only serializes close calls on this instance; a repeated close or destroy is
    // already a no-op because of the compareAndSet in destroy.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Returns whatever block returns, or rethrows what it throws; the counter is raised before
    // block runs and lowered in finally on both paths.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero is checked before incrementing so a call cannot revive an object whose counter
            // already hit zero and whose handle may already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Stops the increment at Long.MAX_VALUE, since adding one there would wrap to a
            // negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // block receives a new handle from uniffiCloneHandle, not the stored one; the raised
            // counter keeps the stored handle alive while that clone is made.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Nested class rather than a lambda so the cleanup action doesn't capture `this`.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // A zero handle has nothing on the native side to free, so the native free function is
            // skipped.
            if (handle == 0.toLong()) {
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_rpos_core_fn_free_itemssession(handle, status)
            }
        }
    }
    
    // Asks the native side for another handle to the same session; it uses uniffiRustCall with no
    // error type, so a failure here does not surface as PosException.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_rpos_core_fn_clone_itemssession(handle, status)
        }
    }

    companion object {}
    
    // Every operation below follows this shape; a PosException from the native call passes through
    // callWithHandle's finally, so the counter is still lowered when an operation fails.
    override fun adjustStock(`itemId`: Long, `change`: StockChange, `now`: kotlin.String) : StockAdjusted {
        return FfiConverterTypeStockAdjusted.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_adjust_stock(
        it,
        FfiConverterLong.lower(`itemId`),FfiConverterTypeStockChange.lower(`change`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    // links is lowered as a whole sequence and chosen as a plain Long; no check on the Kotlin side
    // ties chosen to any entry in links.
    override fun attributeFields(`links`: List<AttributeLink>, `chosen`: kotlin.Long): ItemAttributes {
        return FfiConverterTypeItemAttributes.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_attribute_fields(
        it,
        FfiConverterSequenceTypeAttributeLink.lower(`links`),FfiConverterLong.lower(`chosen`),
        _status
    )
}
    })
    }
    
    // itemIds is lowered as a sequence of Long as given, so duplicates or an empty list reach the
    // native side unchanged.
    override fun bulkEdit(`itemIds`: List<kotlin.Long>, `fields`: BulkFields, `now`: kotlin.String) : BulkSaved {
        return FfiConverterTypeBulkSaved.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_bulk_edit(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),FfiConverterTypeBulkFields.lower(`fields`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    override fun bulkForm(`itemIds`: List<kotlin.Long>) : BulkForm {
        return FfiConverterTypeBulkForm.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_bulk_form(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),
        _status
    )
}
    })
    }
    
    // Returns the same ItemsDeleted type as restore, lifted by the same converter.
    override fun delete(`itemIds`: List<kotlin.Long>, `now`: kotlin.String) : ItemsDeleted {
        return FfiConverterTypeItemsDeleted.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_delete(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    override fun `form`(`itemId`: kotlin.Long?) : ItemForm {
        return FfiConverterTypeItemForm.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_form(
        it,
        FfiConverterOptionalLong.lower(`itemId`),
        _status
    )
}
    })
    }
    
    override fun `list`(`query`: ItemsQuery, `now`: kotlin.String) : ItemsList {
        return FfiConverterTypeItemsList.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_list(
        it,
        FfiConverterTypeItemsQuery.lower(`query`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    // Takes the same arguments and returns the same type as delete, but calls the native restore
    // function.
    override fun `restore`(`itemIds`: List<kotlin.Long>, `now`: kotlin.String) : ItemsDeleted {
        return FfiConverterTypeItemsDeleted.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_restore(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    override fun `save`(`itemId`: kotlin.Long?, `fields`: ItemFields, `andNew`: kotlin.Boolean, `now`: kotlin.String) : ItemSaved {
        return FfiConverterTypeItemSaved.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_save(
        it,
        FfiConverterOptionalLong.lower(`itemId`),FfiConverterTypeItemFields.lower(`fields`),FfiConverterBoolean.lower(`andNew`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    override fun `screen`(`now`: kotlin.String) : ItemsScreen {
        return FfiConverterTypeItemsScreen.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_screen(
        it,
        FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    // change is passed as a String and the result is lifted back as a String; no parsing happens
    // on the Kotlin side.
    override fun `stockAfter`(`itemId`: kotlin.Long, `locationId`: kotlin.Long, `change`: kotlin.String): kotlin.String {
        return FfiConverterString.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_stock_after(
        it,
        FfiConverterLong.lower(`itemId`),FfiConverterLong.lower(`locationId`),FfiConverterString.lower(`change`),
        _status
    )
}
    })
    }
    
    @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    override fun `stockCard`(`itemId`: kotlin.Long, `locationId`: kotlin.Long?, `limit`: kotlin.Long, `offset`: kotlin.Long): StockCard {
        return FfiConverterTypeStockCard.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_stock_card(
        it,
        FfiConverterLong.lower(`itemId`),FfiConverterOptionalLong.lower(`locationId`),FfiConverterLong.lower(`limit`),FfiConverterLong.lower(`offset`),
        _status
    )
}
    })
    }
    
    override fun `stockForm`(`itemId`: kotlin.Long): StockForm {
        return FfiConverterTypeStockForm.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_stock_form(
        it,
        FfiConverterLong.lower(`itemId`),
        _status
    )
}
    })
    }
    
    // Lifts the same VatExemptChanged type as restoreVatExempt, but this one also sends a now
    // string.
    override fun `dismissVatExempt`(`itemId`: kotlin.Long, `now`: kotlin.String) : VatExemptChanged {
        return FfiConverterTypeVatExemptChanged.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_dismiss_vat_exempt(
        it,
        FfiConverterLong.lower(`itemId`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    override fun `makeVatExempt`(`itemId`: kotlin.Long, `choice`: kotlin.String, `now`: kotlin.String) : VatExemptMade {
        return FfiConverterTypeVatExemptMade.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_make_vat_exempt(
        it,
        FfiConverterLong.lower(`itemId`),FfiConverterString.lower(`choice`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    // itemIds and the all flag are both sent; nothing in Kotlin checks one against the other.
    override fun `makeVatExemptBulk`(`itemIds`: List<kotlin.Long>, `all`: kotlin.Boolean, `choice`: kotlin.String, `now`: kotlin.String) : VatExemptBulkMade {
        return FfiConverterTypeVatExemptBulkMade.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_make_vat_exempt_bulk(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),FfiConverterBoolean.lower(`all`),FfiConverterString.lower(`choice`),FfiConverterString.lower(`now`),
        _status
    )
}
    })
    }
    
    // Unlike dismissVatExempt, no now argument is sent, only the item id.
    override fun `restoreVatExempt`(`itemId`: kotlin.Long) : VatExemptChanged {
        return FfiConverterTypeVatExemptChanged.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_restore_vat_exempt(
        it,
        FfiConverterLong.lower(`itemId`),
        _status
    )
}
    })
    }
    
    // Returns the same VatExemptShown type as vatNotice, lifted by the same converter, but calls a
    // different native function.
    override fun `vatAsk`(`itemId`: kotlin.Long) : VatExemptShown {
        return FfiConverterTypeVatExemptShown.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_vat_ask(
        it,
        FfiConverterLong.lower(`itemId`),
        _status
    )
}
    })
    }
    
    // The list of ids is lowered unchanged, so an empty list reaches the native side as an empty
    // sequence.
    override fun `vatExemptBulkForm`(`itemIds`: List<kotlin.Long>) : VatExemptBulkShown {
        return FfiConverterTypeVatExemptBulkShown.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_vat_exempt_bulk_form(
        it,
        FfiConverterSequenceLong.lower(`itemIds`),
        _status
    )
}
    })
    }
    
    override fun `vatNotice`(`itemId`: kotlin.Long) : VatExemptShown {
        return FfiConverterTypeVatExemptShown.lift(
    callWithHandle {
    uniffiRustCallWithError(PosException) { _status ->
    UniffiLib.uniffi_rpos_core_fn_method_itemssession_vat_notice(
        it,
        FfiConverterLong.lower(`itemId`),
        _status
    )
}
    })
    }
    
}
