package com.obrevik.posv3.ui.receiving

/**
 * A receiving problem for the user: its title, how to fix it, and how it shows.
 */
data class RecvProblem(val title: String, val fix: String, val kind: RecvProblemKind = RecvProblemKind.Plain)
