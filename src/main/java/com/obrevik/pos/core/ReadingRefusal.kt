/*
 * Pairs a numeric status with the word parts that describe a refusal.
 */
package com.obrevik.pos.core

data class ReadingRefusal(var status: Long, var parts: List<WordPart>) {
    companion object
}
