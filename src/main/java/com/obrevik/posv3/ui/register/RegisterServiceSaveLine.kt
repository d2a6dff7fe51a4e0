package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.CartLine
import com.obrevik.pos.core.LineEdit

/** Applies an edit to the given cart line. */
internal suspend fun RegisterService.saveLine(line: CartLine, edit: LineEdit): Drawn =
    editLine(line.line, edit)
