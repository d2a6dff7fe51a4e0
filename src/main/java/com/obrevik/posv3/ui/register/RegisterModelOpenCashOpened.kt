/*
 * Extension on RegisterModel that suspends on its own openCash() and adds no other logic.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterModel.openCashOpened() {
    openCash()
}
