package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.ReceiptCell

/** One placed cell of a table: its row, column and column span. */
internal data class Place(val row: Int, val column: Int, val span: Int, val cell: ReceiptCell)
