/*
 * Fixed set of three actions: approve, reject or unlink.
 */
package com.obrevik.pos.core

enum class PhoneAction {
    APPROVE,
    REJECT,
    UNLINK;

    companion object
}
