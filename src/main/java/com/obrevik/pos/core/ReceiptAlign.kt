/*
 * Three alignment choices; the empty companion can carry extension members.
 */
package com.obrevik.pos.core

enum class ReceiptAlign {
    LEFT, CENTER, RIGHT;

    companion object
}
