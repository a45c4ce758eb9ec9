/*
 * Stand-in for the portal's update server (www.tv-portal.example), which can't be had here.
 * It serves the one release it is given: /tv_app_version.php answers the JSON that
 * UpdateInfo.parse reads, whose apk_url, /update.apk, serves the release's APK file.
 * HTTPS on 127.0.0.1:443 with the key that android-res.sh makes; surefire's argLine points the
 * portal's host name at this machine and trusts that key.
 */
package pro.allplay.player.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class PortalServer(version: String, minVersion: String, notes: Map<String, String>, apk: ByteArray) : AutoCloseable {

    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)

    init {
        val pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keys.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, pass) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        server.createContext("/tv_app_version.php") { ex ->
            val release = JSONObject()
                .put("ok", true)
                .put("version", version)
                .put("min_version", minVersion)
                .put("apk_url", "https://${ex.requestHeaders.getFirst("Host")}/update.apk")
                .put("notes", JSONObject(notes))
            reply(ex, release.toString().toByteArray())
        }
        server.createContext("/update.apk") { reply(it, apk) }
        server.start()
    }

    private fun reply(ex: HttpExchange, body: ByteArray) {
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
