package com.obrevik.posv3.ui.taxes

/** A row field: its name, placeholder and aria-label string keys, and layout weight. */
class RowField(val name: String, val placeholderKey: String, val ariaKey: String, val weight: Float)
