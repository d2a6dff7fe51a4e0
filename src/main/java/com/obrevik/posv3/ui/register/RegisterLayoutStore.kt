package com.obrevik.posv3.ui.register

import android.content.Context
import android.content.SharedPreferences
import com.obrevik.pos.core.RegisterLayout
import com.obrevik.posv3.shop.Session

/**
 * Remembers which register layout a person uses, keyed by the device file and
 * the person's id.
 */
class RegisterLayoutStore(private val prefs: SharedPreferences, private val key: String) {

    /**
     * A missing or unknown stored value gives null, and the caller picks the layout.
     */
    fun read(): RegisterLayout? = when (prefs.getString(key, null)) {
        "tiles" -> RegisterLayout.TILES
        "list" -> RegisterLayout.LIST
        else -> null
    }

    fun save(layout: RegisterLayout) {
        // Every layout other than TILES is stored as "list".
        prefs.edit().putString(key, if (layout == RegisterLayout.TILES) "tiles" else "list").apply()
    }

    /** Forgets the saved layout. */
    fun clear() = prefs.edit().remove(key).apply()

    companion object {
        // All stores share one "register" file. The key keeps one entry per person on each device
        // file.
        fun of(context: Context, session: Session): RegisterLayoutStore = RegisterLayoutStore(
            context.getSharedPreferences("register", Context.MODE_PRIVATE),
            "layout:${session.device.file}:${session.person.id}",
        )
    }
}
