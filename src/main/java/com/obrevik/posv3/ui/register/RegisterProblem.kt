package com.obrevik.posv3.ui.register

import com.obrevik.posv3.ui.Problem

/**
 * A problem shown by the register, with the kind that says how it is handled.
 */
data class RegisterProblem(val problem: Problem, val kind: ProblemKind)
