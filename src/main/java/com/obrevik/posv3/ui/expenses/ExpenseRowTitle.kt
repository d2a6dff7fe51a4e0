/*
 * Holds a reference to rowTitle as a value that can be passed as a function.
 */
package com.obrevik.posv3.ui.expenses

import com.obrevik.pos.core.ExpenseListRow

internal val expenseRowTitle = ::rowTitle
