/*
 * Defines the contract for a capture source: a device availability check and a composable
 * viewfinder that reports codes, torch support and failure.
 */
package com.obrevik.posv3.ui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Barcode/QR capture contract. */
interface CodeReader {
    fun available(context: Context): Boolean
    @Composable
    fun Viewfinder(torch: Boolean, onTorch: (Boolean) -> Unit, onCode: (String) -> Unit, onFailed: () -> Unit, modifier: Modifier)
}
