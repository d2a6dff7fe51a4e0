/*
 * Rule styles that ReceiptCell uses for its ruleAbove and ruleBelow fields.
 */
package com.obrevik.pos.core

enum class ReceiptRule {
    NONE, SOLID, DASHED, THIN;

    companion object
}
