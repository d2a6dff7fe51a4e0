package com.obrevik.posv3.ui.register

/**
 * A branch the account can operate.
 *
 * @property location the branch's location id.
 * @property name the branch's display label.
 */
data class BranchChoice(val location: Long, val name: String)
