/*
 * Defines one top-level composable lambda, created once, that draws each customer row as a
 * CustomerCard.
 */
package com.obrevik.posv3.ui.customers

import androidx.compose.runtime.Composable
import com.obrevik.pos.core.CustomerListRow

internal val customerCardLambda: @Composable (CustomerListRow) -> Unit = { row ->
	CustomerCard(row)
}
