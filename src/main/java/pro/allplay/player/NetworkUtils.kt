package pro.allplay.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.net.HttpURLConnection
import java.net.URL

object NetworkUtils {

    /** Whether the active network is connected with internet access. */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Blocking GET, for a background thread: the body on a 2xx answer, null on any other
     * answer or failure. The timeouts make an unreachable server end in null, not a hang.
     */
    fun httpGet(url: String): String? = try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 15_000
        try {
            if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else null
        } finally {
            conn.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}
