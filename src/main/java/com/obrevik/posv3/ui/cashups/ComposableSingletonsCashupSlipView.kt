/*
 * Keeps the back-button face of the cashup slip view as one shared composable, built once because
 * it reads no state.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

// Named without "$": the Compose compiler itself generates ComposableSingletons$CashupSlipViewKt for CashupSlipView.kt.
internal object ComposableSingletonsCashupSlipViewKt {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, so back points the expected way.
     */
    val `lambda$580975998`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.AutoMirrored.Filled.ArrowBack, words = l("rpos_cashups_slip_back"))
                }
}
