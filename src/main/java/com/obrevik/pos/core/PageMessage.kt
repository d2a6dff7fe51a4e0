package com.obrevik.pos.core

/**
 * A page's message banner data: the translatable key plus its interpolation args and an optional suffix.
 */
data class PageMessage(var key: String, var args: List<String>, var suffix: String?) {
    /**
     * Empty companion gives extension functions a PageMessage.name() receiver.
     */
    companion object
}
