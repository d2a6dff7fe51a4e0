/*
 * Content-type lookup that returns null for every index, after indexing items, which throws when
 * out of range.
 */
package com.obrevik.posv3.ui.taxes

internal class RowsTabContentType(private val items: List<TaxRowState>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
