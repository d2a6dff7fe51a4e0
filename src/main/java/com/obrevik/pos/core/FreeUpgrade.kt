package com.obrevik.pos.core

/** String keys for the free-tier upgrade prompt, plus the site to read more on. */
data class FreeUpgrade(
    /** Key of the headline. */
    var titleKey: String,
    /** Key of the body text. */
    var bodyKey: String,
    /** Key of the contact text. */
    var contactKey: String,
    /** The site they can read more on. */
    var site: String,
) {
    /**
     * Empty companion lets extensions be called on FreeUpgrade; keys name strings, not display
     * text.
     */
    companion object
}
