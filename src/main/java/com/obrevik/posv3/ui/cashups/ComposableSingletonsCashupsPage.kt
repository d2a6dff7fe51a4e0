/*
 * Keeps one shared spacer for the cashups page list, built once because it captures nothing.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Named without "$": the Compose compiler itself generates ComposableSingletons$CashupsPageKt for CashupsPage.kt.
internal object ComposableSingletonsCashupsPageKt {
    /**
     * The LazyItemScope receiver lets this be passed as lazy-list item content, adding an empty
     * item 8 dp tall.
     */
    val `lambda$980837790`: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(height = 8.dp)) }
}
