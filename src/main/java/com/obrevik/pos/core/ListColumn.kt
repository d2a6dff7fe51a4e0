package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One column of a list view. */
@Serializable
data class ListColumn(
    var key: String,
    @SerialName("label_key") var labelKey: String,
    var sortable: Boolean,
)
