/*
 * Keeps a free flag fixed at construction, while checked and enabled live in Compose state so
 * changes trigger recomposition.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class Tick(val free: Boolean, checked: Boolean, enabled: Boolean) {
    var checked by mutableStateOf(checked)
    var enabled by mutableStateOf(enabled)
}
