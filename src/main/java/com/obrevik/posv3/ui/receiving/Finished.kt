package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingPaper

/** A finished receiving, with the frame it was drawn from and its paper, if any. */
class Finished(val drawn: Drawn, val receivingId: Long, val paper: ReceivingPaper?)
