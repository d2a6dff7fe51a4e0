/*
 * Abstracts device facts, install permission and APK installation for the updater.
 */
package com.obrevik.posv3.update

import java.io.File

interface UpdateDevice {
    val sdk: Int
    fun installed(): ApkFacts
    fun inspect(file: File): ApkFacts?
    fun canInstall(): Boolean
    fun install(file: File)
}
