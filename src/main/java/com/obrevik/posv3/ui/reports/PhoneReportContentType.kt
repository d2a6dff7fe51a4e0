/*
 * Maps every list index to a null content type after reading items[index].
 */
package com.obrevik.posv3.ui.reports

private class PhoneReportContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
