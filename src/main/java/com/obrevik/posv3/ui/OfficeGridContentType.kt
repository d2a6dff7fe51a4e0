/*
 * Reports a null content type for every index, after reading items[index].
 */
package com.obrevik.posv3.ui

fun officeGridContentType(items: List<Any?>): (Int) -> Any? = { items[it]; null }
