package com.obrevik.posv3.ui.home

/**
 * Grid geometry for the home bento: how many columns the grid uses and how many
 * of them the band claims.
 */
internal enum class BentoShape(val columns: Int, val bandColumns: Int) {
    /**
     * The band takes three of the four columns, leaving one beside it.
     */
    Wide(columns = 4, bandColumns = 3),

    Tablet(columns = 2, bandColumns = 2),

    Phone(columns = 2, bandColumns = 1),
}
