/*
 * Holds a date range with a label key; the from and to bounds are strings.
 */
package com.obrevik.pos.core

data class DateRange (
 var labelKey: String, 
 var from: String, 
 var to: String ) {
    companion object
}
