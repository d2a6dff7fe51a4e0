/*
 * Holds name and request strings plus a nullable answer that callers must null-check.
 */
package com.obrevik.pos.core

data class TrainingFile(var name: String, var request: String, var answer: String?) {
    companion object
}
