package com.obrevik.posv3.ui.receiving

/** The kind of a [RecvProblem]. */
enum class RecvProblemKind { Plain, Busy, NoAccess }
