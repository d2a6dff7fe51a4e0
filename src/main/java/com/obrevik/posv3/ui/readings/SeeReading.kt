/*
 * Passes the Long id unchanged to the model's see, suspending until it returns.
 */
package com.obrevik.posv3.ui.readings

suspend fun seeReading(
    model: ReadingsModel,
    id: Long,
) {
    model.see(id)
}
