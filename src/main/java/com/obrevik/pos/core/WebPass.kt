package com.obrevik.pos.core

/** A URL together with the time it expires at. */
data class WebPass(var url: String, var expiresAt: Long) {
    /**
     * The empty companion lets extensions be called on the type, as WebPass.name(...).
     */
    companion object
}
