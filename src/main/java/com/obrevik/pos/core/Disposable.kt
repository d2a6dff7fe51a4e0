package com.obrevik.pos.core

import java.util.ArrayList

interface Disposable {
    fun destroy()

    /** Destroys each Disposable argument and the Disposable elements of lists,
     *  maps and other iterables passed in. Non-Disposables are silently skipped. */
    companion object {
        fun destroy(vararg args: Any?) {
            for (child in args) {
                // Only one level is unwrapped: nested collections and map keys are skipped, and
                // null matches no branch.
                when (child) {
                    is Disposable -> child.destroy()
                    is ArrayList<*> -> for (i in 0 until child.size) (child[i] as? Disposable)?.destroy()
                    is Map<*, *> -> child.values.forEach { (it as? Disposable)?.destroy() }
                    is Iterable<*> -> child.forEach { (it as? Disposable)?.destroy() }
                }
            }
        }
    }
}
