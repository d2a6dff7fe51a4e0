package com.obrevik.pos.core

/** The five document "modes". */
enum class SaleMode {
    /**
     * Declaration order sets ordinal and compareTo; reordering entries changes both.
     */
    SALE, RETURN, QUOTE, WORK_ORDER, INVOICE;

    companion object
}
