/*
 * Holds one shop's exchange settings and round-trips them through JSON. toJson writes each field
 * under a fixed capitalized key, and fromJson reads the same keys back. isSetUp and isPaired are
 * derived from the fields.
 */
package com.obrevik.posv3.shop.sync

import org.json.JSONException
import org.json.JSONObject

/** The exchange settings of one shop. */
data class SyncSettings(
    val shopLink: String? = null,
    val shopName: String? = null,
    val setUpAt: Long? = null,
    val deviceId: Long? = null,
    val deviceKeyName: String? = null,
    val deviceKeyStore: String? = null,
    val copyImportedAt: Long? = null,
) {
    val isSetUp: Boolean get() = !shopLink.isNullOrEmpty()
    /**
     * Pairing needs a link, a positive device id and a key name, so a deviceId of null or 0 counts
     * as unpaired.
     */
    val isPaired: Boolean get() = isSetUp && (deviceId ?: 0L) > 0 && !deviceKeyName.isNullOrEmpty()

    /**
     * Absent fields are written as explicit JSON null, so every key is always present in the
     * output.
     */
    fun toJson(): String = JSONObject()
        .put("ShopLink", shopLink ?: JSONObject.NULL)
        .put("ShopName", shopName ?: JSONObject.NULL)
        .put("SetUpAt", setUpAt ?: JSONObject.NULL)
        .put("DeviceId", deviceId ?: JSONObject.NULL)
        .put("DeviceKeyName", deviceKeyName ?: JSONObject.NULL)
        .put("DeviceKeyStore", deviceKeyStore ?: JSONObject.NULL)
        .put("CopyImportedAt", copyImportedAt ?: JSONObject.NULL)
        .toString(2)

    companion object {
        @Throws(JSONException::class)
        fun fromJson(text: String): SyncSettings {
            // Malformed text throws JSONException here.
            val o = JSONObject(text)
            // Null and empty strings both read as absent.
            fun str(name: String) = if (o.isNull(name)) null else o.optString(name).ifEmpty { null }
            // A missing key and a JSON null both give null, while a non-numeric value reads as 0.
            fun long(name: String) = if (o.isNull(name) || !o.has(name)) null else o.optLong(name)
            return SyncSettings(
                shopLink = str("ShopLink"),
                shopName = str("ShopName"),
                setUpAt = long("SetUpAt"),
                deviceId = long("DeviceId"),
                deviceKeyName = str("DeviceKeyName"),
                deviceKeyStore = str("DeviceKeyStore"),
                copyImportedAt = long("CopyImportedAt"),
            )
        }
    }
}
