package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One missed time punch. */
@Serializable
data class MissedPunch(
    @SerialName("person_id") var personId: Long,
    @SerialName("location_id") var locationId: Long,
    var kind: String,
    var date: String,
    var time: String,
    var reason: String,
)
