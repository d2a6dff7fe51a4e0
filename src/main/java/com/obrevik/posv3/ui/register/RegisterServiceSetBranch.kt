package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.SaleMode

/** Sets the branch together with the sale mode. */
internal suspend fun RegisterService.setBranch(mode: SaleMode, location: Long): Drawn =
    setModeAndBranch(mode, location)
