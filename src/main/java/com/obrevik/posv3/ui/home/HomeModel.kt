package com.obrevik.posv3.ui.home

import com.obrevik.pos.core.HomeBar

/** The Home figure for the best-selling-item card. */
fun bestSellerMoney(bar: HomeBar): String = bar.amount
