package com.obrevik.pos.core

/** The result of deleting notices. */
data class NoticesDeleted
    (
    var done: Long,
    var toast: Toast,
)
{
    // The empty companion allows extensions called as NoticesDeleted.name().
    companion object { }
}
