package com.obrevik.posv3.ui.common

/** The outcome of opening a surface. */
sealed interface OfficeAnswer<out T> {
    /** The surface opened and shows [screen]. */
    class Shown<T>(val screen: T) : OfficeAnswer<T>

    /** The surface failed to show. */
    class Problem(val problem: PageProblem) : OfficeAnswer<Nothing>

    /** Opening was refused; [key] is the word key of the reason. */
    class Refused(val key: String) : OfficeAnswer<Nothing>
}
