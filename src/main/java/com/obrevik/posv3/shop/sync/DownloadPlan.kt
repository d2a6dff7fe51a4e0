package com.obrevik.posv3.shop.sync

/**
 * How to carry on the catalogue's download from the bytes already here: where to resume from,
 * whether to start over, and whether the file is already whole.
 */
data class DownloadPlan(val from: Long, val restart: Boolean, val complete: Boolean) {
    /** The Range header to ask for. Nothing when starting from the beginning or for a whole file. */
    val range: String? get() = if (from > 0 && !complete) "bytes=$from-" else null

    /** Whether a 206 was really a resume, rather than the whole file again. */
    fun appendOn(status: Int): Boolean = status == 206 && from > 0

    companion object {
        /** [have] bytes are here and the file is [total] bytes long. */
        fun of(have: Long, total: Long): DownloadPlan = when {
            // A negative count starts from zero without counting as a restart.
            have < 0 -> DownloadPlan(0, restart = false, complete = false)
            // More bytes than the file holds can't be a prefix of it, so start over.
            have > total -> DownloadPlan(0, restart = true, complete = false)
            // Range is null here, so no resume is asked for.
            have == total -> DownloadPlan(have, restart = false, complete = true)
            else -> DownloadPlan(have, restart = false, complete = false)
        }
    }
}
