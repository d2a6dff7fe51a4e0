package com.obrevik.posv3.ui.register

/** Content type for each cart card: none. */
internal object CartCardsNoContentType : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
