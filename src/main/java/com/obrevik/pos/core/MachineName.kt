package com.obrevik.pos.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Display name of a machine. */
@Serializable
data class MachineName(
    @SerialName("machine_id") var machineId: Long,
    var name: String,
)
