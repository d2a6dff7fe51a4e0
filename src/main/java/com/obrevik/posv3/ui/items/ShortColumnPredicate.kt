/*
 * Exposes the function short as a stored predicate value over rows.
 */
package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemListRow

val shortColumnPredicate: (ItemListRow) -> Boolean = ::short
