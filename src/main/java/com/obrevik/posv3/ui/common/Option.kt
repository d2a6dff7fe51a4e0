package com.obrevik.posv3.ui.common

/** One choice in a list of options. */
data class Option<V>(
    val value: V,
    val label: String,
    /** Off when the choice cannot be picked. */
    val enabled: Boolean = true,
    /** True for a labelling row that cannot be chosen. */
    val heading: Boolean = false,
)
