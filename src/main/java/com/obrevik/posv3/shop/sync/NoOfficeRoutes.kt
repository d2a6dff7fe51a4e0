package com.obrevik.posv3.shop.sync

/**
 * The shop's server doesn't carry the office routes. Thrown when a 404 came back with a refusal key
 * other than [OfficeSync.NOT_FOUND].
 */
internal class NoOfficeRoutes(val key: String) : Exception("the shop's server has no office routes ($key)")
