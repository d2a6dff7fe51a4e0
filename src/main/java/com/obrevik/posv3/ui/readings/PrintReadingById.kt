package com.obrevik.posv3.ui.readings

/**
 * Prints one record using the current query with only z replaced.
 */
suspend fun printReadingById(
    model: ReadingsModel,
    id: Long,
) {
    // z takes text, so the Long id is converted with toString.
    model.print(model.query.copy(z = id.toString()))
}
