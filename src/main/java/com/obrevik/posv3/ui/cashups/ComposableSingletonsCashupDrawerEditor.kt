package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

/**
 * Each value here is a fixed composable that captures nothing, so it is built once in this object
 * and the same instance is reused on every use.
 */
// Named without "$": the Compose compiler itself generates ComposableSingletons$CashupDrawerEditorKt for CashupDrawerEditor.kt.
internal object ComposableSingletonsCashupDrawerEditorKt {
    val `lambda$-1485570531`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Block, words = l("rpos_cashups_drawer_void"))
                }

    /**
     * Same content as the value above, but kept as a separate value, so editing one leaves the
     * other unchanged.
     */
    val `lambda$1007779429`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Block, words = l("rpos_cashups_drawer_void"))
                }

    val `lambda$-799731016`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Close, words = l("common_close"))
                }
}
