/*
 * Provides one shared close icon for a form host, with the text returned for common_close as its
 * accessibility description.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsFormHostKt {
    val formHostCloseIcon: @Composable () -> Unit = @Composable {
            Icon(Icons.Filled.Close, contentDescription = ModuleWords.l("common_close"))
        }

}
