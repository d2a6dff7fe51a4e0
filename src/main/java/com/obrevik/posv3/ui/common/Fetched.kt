package com.obrevik.posv3.ui.common

/** A fetched screen, together with whether it is live. */
class Fetched<T>(val screen: T, val live: Boolean = false)
