/*
 * Turns a two-argument key function into a per-index key lookup over items.
 */
package com.obrevik.posv3.ui.taxes

internal class RowsTabKey(private val key: (Int, Any?) -> Any, private val items: List<TaxRowState>) :
  Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(index, items[index])
  }
}
