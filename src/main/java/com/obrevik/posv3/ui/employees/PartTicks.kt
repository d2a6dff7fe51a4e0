/*
 * Pairs an EmployeePart with its branch boxes, each with its Tick, and an observable shown flag.
 */
package com.obrevik.posv3.ui.employees

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.EmployeeBranchBox
import com.obrevik.pos.core.EmployeePart

class PartTicks(val part: EmployeePart, shown: Boolean, val boxes: List<Pair<EmployeeBranchBox, Tick>>) {

	/**
	 * Backed by Compose state, so a write recomposes whatever reads it; the constructor argument
	 * only sets its first value.
	 */
	var shown by mutableStateOf(shown)
}
