package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One menu module; name and description are i18n keys. */
@Serializable
data class MenuModule(
    @SerialName("module_id") var moduleId: String,
    @SerialName("name_key") var nameKey: String,
    @SerialName("desc_key") var descKey: String,
    var sort: Long,
)
