package com.obrevik.posv3.shop

/** A person's id, name and optional username. */
data class PersonName(val id: Long, val name: String, val username: String? = null)
