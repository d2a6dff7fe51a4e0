package com.obrevik.posv3.ui.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Vector-icon slot for decreasing the quantity.
internal val removeIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Remove, contentDescription = l("rpos_items_qty_less"))
}

// Vector-icon slot for increasing the quantity.
internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = l("rpos_items_qty_more"))
}
