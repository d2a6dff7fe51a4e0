package com.obrevik.posv3.ui.common

/** How a page should look when its load cannot give content. */
enum class ProblemKind {
    Plain,
    /**
     * Used both for a busy server and for one that cannot be reached.
     */
    Busy,
    /** This sign-in ended; the only way forward is signing in again. */
    SignInEnded,
    NoAccess,
}
