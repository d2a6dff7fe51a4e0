/*
 * Produces a lazy-list item key by passing the index and its item to key.
 */
package com.obrevik.posv3.ui.reports

private class PhoneReportItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
