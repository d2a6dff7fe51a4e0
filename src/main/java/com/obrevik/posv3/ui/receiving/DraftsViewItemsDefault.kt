/*
 * Provides a shared function that ignores its argument and always returns null.
 */
package com.obrevik.posv3.ui.receiving

object DraftsViewItemsDefault : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
