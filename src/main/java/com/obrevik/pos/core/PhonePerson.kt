/*
 * Person record with an ownership flag and two nullable PhoneRow fields, phone and waiting.
 */
package com.obrevik.pos.core

data class PhonePerson(
    var personId: Long,
    var name: String,
    var username: String,
    var phone: PhoneRow?,
    var waiting: PhoneRow?,
    var own: Boolean,
) {
    companion object
}
