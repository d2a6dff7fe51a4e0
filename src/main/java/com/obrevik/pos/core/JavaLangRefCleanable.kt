package com.obrevik.pos.core

/**
 * A registration with java.lang.ref.Cleaner; clean() runs the action at most once.
 */
internal class JavaLangRefCleanable(
    val cleanable: java.lang.ref.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
