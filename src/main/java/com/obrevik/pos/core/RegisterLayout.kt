/*
 * Two register layout choices, list or tiles; the empty companion can take extension members.
 */
package com.obrevik.pos.core

enum class RegisterLayout {
    LIST,
    TILES;

    companion object
}
