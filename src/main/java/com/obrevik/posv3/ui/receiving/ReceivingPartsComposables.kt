/*
 * Provides a 20dp close icon for the receiving-part screens, with its content description read
 * from Words under the "close" key so screen readers announce it.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words

@Composable
internal fun CloseIcon20() {
    Icon(Icons.Filled.Close, Words.t("close"), Modifier.size(20.dp))
}
