package com.obrevik.posv3.shop

import com.obrevik.posv3.Words
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Names and usernames of people, kept in people.json beside the shop file.
 */
object PeopleList {
    fun pathFor(shopFile: String): File = File(File(shopFile).absoluteFile.parentFile, "people.json")

    fun load(shopFile: String): List<PersonName> {
        return try {
            val file = pathFor(shopFile)
            if (!file.isFile) return emptyList()
            val array = JSONArray(file.readText())
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                PersonName(o.getLong("Id"), o.optString("Name"), if (o.isNull("Username")) null else o.optString("Username").ifBlank { null })
            }
        } catch (e: Exception) {
            // A missing, unreadable or malformed file reads as no people.
            emptyList()
        }
    }

    /**
     * Record a person's name. [username] is optional: `null` leaves a stored
     * username exactly as it is, any other value sets it, and a blank one clears it.
     */
    fun remember(shopFile: String, id: Long, name: String, username: String? = null) {
        val kept = load(shopFile)
        // A null username keeps the stored one; a blank one trims to empty and is cleared to null
        // below.
        val login = username?.trim() ?: kept.firstOrNull { it.id == id }?.username
        val merged = (kept.filterNot { it.id == id } + PersonName(id, name.trim(), login?.ifBlank { null }))
            .sortedBy { it.id }
        val array = JSONArray(merged.map {
            JSONObject()
                .put("Id", it.id)
                .put("Name", it.name)
                .put("Username", it.username ?: JSONObject.NULL)
        })
        val file = pathFor(shopFile)
        val temp = File(file.path + ".tmp")
        temp.writeText(array.toString(2))
        // If the rename fails, the existing file is deleted and the rename tried once more; if
        // that also fails, the new list stays only in the .tmp file.
        if (!temp.renameTo(file)) { file.delete(); temp.renameTo(file) }
    }

    /**
     * A missing or blank name falls back to a numbered label.
     */
    fun nameOf(people: List<PersonName>, id: Long): String =
        people.firstOrNull { it.id == id }?.name?.takeIf { it.isNotBlank() }
            ?: Words.t("person_number", id)

    /** The stored username for [id], if one is set. */
    fun usernameOf(people: List<PersonName>, id: Long): String? =
        people.firstOrNull { it.id == id }?.username

    /**
     * Whether [typed], trimmed and non-empty, matches a non-blank [known]
     * username, ignoring case.
     */
    fun sameUsername(known: String?, typed: String): Boolean {
        val clean = typed.trim()
        return clean.isNotEmpty() && !known.isNullOrBlank() && known.trim().equals(clean, ignoreCase = true)
    }
}
