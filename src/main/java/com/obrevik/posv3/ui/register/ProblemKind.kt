package com.obrevik.posv3.ui.register

/** How a failure presents. */
enum class ProblemKind { PLAIN, BUSY, SIGN_IN_ENDED, NO_ACCESS }
