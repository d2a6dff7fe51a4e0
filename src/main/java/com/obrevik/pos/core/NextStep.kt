package com.obrevik.pos.core

// A next-step suggestion: the target module and the key of its label.
data class NextStep(
    var moduleId: kotlin.String, 
    var labelKey: kotlin.String
) {
    /**
     * The empty companion lets extension functions be declared on NextStep.Companion.
     */
    companion object
}
