/*
 * Enumerates three setup steps, Pair, SignIn and Copy, whose ordinals follow that declared order.
 */
package com.obrevik.posv3.ui.setup

enum class PairStep { Pair, SignIn, Copy }
