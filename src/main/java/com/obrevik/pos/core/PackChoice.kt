package com.obrevik.pos.core

/** A `{value,label}` pack choice. */
data class PackChoice(var value: String, var label: String) {
    /**
     * Empty companion lets extensions be called as PackChoice.name().
     */
    companion object
}
