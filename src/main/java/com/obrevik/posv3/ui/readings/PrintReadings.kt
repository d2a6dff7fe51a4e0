/*
 * Calls print with no arguments, unlike printReadingById, which passes an edited query copy.
 */
package com.obrevik.posv3.ui.readings

suspend fun printReadings(model: ReadingsModel) {
    model.print()
}
