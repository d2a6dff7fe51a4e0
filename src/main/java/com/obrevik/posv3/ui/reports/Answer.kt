package com.obrevik.posv3.ui.reports

/** Wraps one computed value. */
class Answer<T>(val value: T)
