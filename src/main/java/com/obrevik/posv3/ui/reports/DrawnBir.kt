/*
 * Pairs one BirFormLink with the text drawn for it.
 */
package com.obrevik.posv3.ui.reports

import com.obrevik.pos.core.BirFormLink

internal class DrawnBir(val form: BirFormLink, val text: String)
