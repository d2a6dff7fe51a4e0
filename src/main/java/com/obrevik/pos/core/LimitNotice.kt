package com.obrevik.pos.core

/**
 * A limit notice: which limit was reached, and the message key with
 * its arguments.
 */
data class LimitNotice (
    var limit: String, 
    var key: String, 
    var args: List<String>
) {
    /**
     * Empty companion so extension functions can be declared on the type.
     */
    companion object
}
