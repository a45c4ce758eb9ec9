package pro.allplay.player

import org.json.JSONObject

data class UpdateInfo(
    val version: String,        // latest available version
    val minVersion: String,     // minimum required for the app to function
    val apkUrl: String,         // direct download URL for the new APK
    val notes: String?          // localized release notes (may be null)
) {
    companion object {
        /**
         * Parse a JSON string returned from tv_app_version.php.
         * @param lang "cs" or "en" — prefer notes in this language with fallback to "en".
         */
        fun parse(json: String, lang: String): UpdateInfo? = try {
            val o = JSONObject(json)
            if (!o.optBoolean("ok", false)) null
            else {
                val notesObj = o.optJSONObject("notes")
                val notes = notesObj?.optString(lang)?.takeIf { it.isNotEmpty() }
                    ?: notesObj?.optString("en")
                UpdateInfo(
                    version = o.getString("version"),
                    minVersion = o.optString("min_version", o.getString("version")),
                    apkUrl = o.getString("apk_url"),
                    notes = notes
                )
            }
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Compare dotted versions like "1.0.2" vs "1.0.10".
 * Non-numeric segments are treated as 0.
 * Short lists pad with zeros ("1.0" == "1.0.0").
 */
fun compareVersions(a: String, b: String): Int {
    val ap = a.split(".").map { it.toIntOrNull() ?: 0 }
    val bp = b.split(".").map { it.toIntOrNull() ?: 0 }
    val max = maxOf(ap.size, bp.size)
    for (i in 0 until max) {
        val av = ap.getOrElse(i) { 0 }
        val bv = bp.getOrElse(i) { 0 }
        if (av != bv) return av - bv
    }
    return 0
}
