/*
 * Makes the same printBack call as printBack does, with no extra steps.
 */
package com.obrevik.posv3.ui.readings

suspend fun printBackAgain(
    model: ReadingsModel,
) {
    model.printBack()
}
