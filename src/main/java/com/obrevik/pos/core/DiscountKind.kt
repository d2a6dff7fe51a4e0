/*
 * Two discount kinds, percent or fixed; the empty companion lets extension functions attach to the
 * enum type.
 */
package com.obrevik.pos.core

enum class DiscountKind {
    PERCENT,
    FIXED;

    companion object
}
