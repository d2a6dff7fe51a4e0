package com.obrevik.pos.core

/**
 * The library JNA loads for [componentName]: the system property
 * `uniffi.component.<componentName>.libraryOverride` when set (a name or a full path), else
 * "rpos_core", found on jna.library.path.
 */
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "rpos_core"
}
