package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.WordPart
import com.obrevik.posv3.ui.common.ModuleWords

fun l(key: String): String = ModuleWords.l(key)

fun said(parts: List<WordPart>): String = ModuleWords.said(parts)

/**
 * A single part is sent as a one-item list, the same form as the list overload.
 */
fun said(part: WordPart): String = ModuleWords.said(listOf(part))

// The localized word and its English line side by side; empty for an empty key.
fun both(key: String): String = if (key.isEmpty()) "" else "${l(key)} | ${EnglishLines.of(key)}"
