package com.obrevik.pos.core

/**
 * An internal error.
 *
 * @param message What went wrong.
 */
public class InternalException(message: String) : Exception(message)
