package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingLineEdit
import com.obrevik.pos.core.ReceivingScreenLine

/** Change one drawn line. */
internal suspend fun ReceivingService.sendLine(line: ReceivingScreenLine, edit: ReceivingLineEdit): Drawn =
    editLine(line.line, edit)
