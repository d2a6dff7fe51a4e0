/*
 * Keeps one reusable composable that shows a fixed zero as text.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

// Named without "$": the Compose compiler itself generates ComposableSingletons$CashupDrawnKt for CashupDrawn.kt.
internal object ComposableSingletonsCashupDrawnKt {
    /**
     * Filling the full width with end alignment pushes the fixed "0" to the trailing edge, like a
     * number in a column.
     */
    val `lambda$867782323`: @Composable () -> Unit = {
                    Text(text = "0", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End)
                }
}
