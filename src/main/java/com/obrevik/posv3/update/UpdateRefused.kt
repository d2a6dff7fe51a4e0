package com.obrevik.posv3.update

/**
 * A refusal the updater can name: [reason] is the text key the prompt shows (upd_err_...),
 * [detail] the specifics put into it (an HTTP status, a file name).
 */
class UpdateRefused(val reason: String, val detail: String? = null) :
    Exception(if (detail == null) reason else "$reason: $detail")
