/*
 * Carries a done flag, a PageMessage and a receiving id, all reassignable after construction.
 */
package com.obrevik.pos.core

data class DraftDone(
    var done: Boolean,
    var message: PageMessage,
    var receivingId: Long
) {
    companion object
}
