package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.SaleMode

/** Sets the sale mode together with the branch. */
internal suspend fun RegisterService.setMode(mode: SaleMode, branch: Long): Drawn =
    setModeAndBranch(mode, branch)
