/*
 * Extension on CashupsModel that calls closePanel and returns whatever it returns.
 */
package com.obrevik.posv3.ui.cashups

internal fun CashupsModel.closePanelReference() = closePanel()
