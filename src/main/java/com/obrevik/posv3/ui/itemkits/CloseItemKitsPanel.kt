/*
 * Extension that closes the item kits panel by delegating to closePanel.
 */
package com.obrevik.posv3.ui.itemkits

fun ItemKitsModel.closeItemKitsPanel() {
    closePanel()
}
