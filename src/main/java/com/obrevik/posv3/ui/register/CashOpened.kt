package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.OpenCashResult
import com.obrevik.pos.core.RegisterScreen

/** The result of opening cash, with the register screen at that moment. */
data class CashOpened(val result: OpenCashResult, val screen: RegisterScreen)
