/*
 * Defines four chip kinds, whose ordinals run from Ok 0 to Plain 3.
 */
package com.obrevik.posv3.ui.receiving

enum class ChipKind { Ok, Warn, Bad, Plain }
