package com.obrevik.pos.core

// A part of the access screen for one module.
// `labelKey` is the translation key; `boxes` is the rows of branch tick-boxes;
// `shown` tells whether the part is displayed.
data class EmployeePart(
    var moduleId: String,
    var labelKey: String,
    var shown: Boolean,
    var boxes: List<EmployeeBranchBox>,
) {
    /**
     * Every var field feeds equals and hashCode, so editing one breaks hash-set lookup.
     */
    companion object
}
