/*
 * Tax code row; every field is a string, and id defaults to "-1".
 */
package com.obrevik.pos.core

data class TaxCodeRow(
    var id: String = "-1",
    var taxCode: String = "",
    var taxCodeName: String = "",
    var city: String = "",
    var state: String = ""
) {
    companion object
}
