/*
 * Defines four bar kinds, whose ordinals run from Info 0 to Error 3.
 */
package com.obrevik.posv3.ui.receiving

enum class BarKind { Info, Success, Warning, Error }
