package com.obrevik.pos.core

/* One tab of the taxes screen: its pane id and the i18n keys for its name and title. */
data class TaxTab(var pane: String, var nameKey: String, var titleKey: String) {
    /**
     * Empty companion allows extensions callable as TaxTab.name(...) from other files.
     */
    companion object
}
