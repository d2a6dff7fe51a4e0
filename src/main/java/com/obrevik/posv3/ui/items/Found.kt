/*
 * Wraps one read-only value of any type, nullable types included.
 */
package com.obrevik.posv3.ui.items

/**
 * Found(null) differs from a null Found reference.
 */
class Found<T>(val value: T)
