package com.obrevik.posv3.ui.common

/** Tone of a status bar. */
enum class BarTone { Success, Warning, Error, Info }
