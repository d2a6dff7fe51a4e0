package com.obrevik.pos.core

/** A branch the cashier can work under. */
data class Branch(var locationId: Long, var name: String) {
    /**
     * Empty, yet other files can declare extension functions on it and call them through Branch.
     */
    companion object
}
