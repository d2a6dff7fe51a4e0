/*
 * Bundles a Long done value with a Toast; both fields stay reassignable.
 */
package com.obrevik.pos.core

data class CustomersDeleted(
    var done: Long,
    var toast: Toast,
) {
    companion object
}
