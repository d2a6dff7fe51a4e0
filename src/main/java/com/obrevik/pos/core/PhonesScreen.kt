/*
 * Holds a mutable list of PhonePerson entries and a mutable serverKept flag.
 */
package com.obrevik.pos.core

public data class PhonesScreen (
    var `people`: List<PhonePerson>, 
    var `serverKept`: kotlin.Boolean
) {
    public companion object
}
