package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.CompleteResult
import com.obrevik.pos.core.Receipt
import com.obrevik.pos.core.RegisterScreen

/**
 * A completed sale, with its [RegisterScreen] and the printable [Receipt].
 */
data class Completed(
    val result: CompleteResult,
    val screen: RegisterScreen,
    val now: String,
    /** The printable receipt, if any. */
    val paper: Receipt? = null,
)
