package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One quick filter of a list view. */
@Serializable
data class ListFilter(var key: String, @SerialName("label_key") var labelKey: String)
