/*
 * Phone record that stores its timestamps as strings; lastSeenAt is nullable, while linkedAt is
 * non-null.
 */
package com.obrevik.pos.core

data class PhoneRow(
    var phoneId: Long,
    var model: String,
    var attested: String,
    var proven: Boolean,
    var linkedAt: String,
    var lastSeenAt: String?,
    var alerts: Boolean,
) {
    companion object
}
