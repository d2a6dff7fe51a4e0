/*
 * Holds two display texts for one error: the problem message and its paired advice, which may be
 * empty.
 */
package com.obrevik.posv3.ui

data class Problem(val text: String, val fix: String)
