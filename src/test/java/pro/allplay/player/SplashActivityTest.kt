/*
 * Drives SplashActivity from the manifest's launcher intent against PortalServer, a local HTTPS
 * server that serves a release built from each test's version, min_version, notes and APK bytes.
 * launch returns once awaitUpdateCheck sees the splash either finishing or showing its
 * required-update panel. The tests cover a server that never answers, a release with nothing
 * newer, being offline, an optional update handed to PlayerActivity as extras, and a required
 * update. The required update is followed through the install permission, the download, and the
 * install intent or the failure message. ConscryptMode OFF makes HTTPS use the JVM's own TLS
 * stack.
 */
package pro.allplay.player

import android.app.DownloadManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import pro.allplay.player.stubs.PortalServer
import pro.allplay.player.stubs.awaitMain
import pro.allplay.player.stubs.awaitUpdateCheck
import pro.allplay.player.stubs.setOnline
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The notes the app picks from by locale: "Bug fixes" under the default locale, "Opravy chyb"
     * under the "cs" qualifier.
     */
    private val notes = mapOf("cs" to "Opravy chyb", "en" to "Bug fixes")

    @Before
    fun online() = setOnline(true)

    /** Starts the app from its launcher intent and waits until the update check is handled. */
    private fun launch(beforeCheck: (SplashActivity) -> Unit = {}): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() runs onCreate through resume. beforeCheck then sees the screen before
        // awaitUpdateCheck runs the main looper for the check's result.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        beforeCheck(splash)
        awaitUpdateCheck(splash)
        return splash
    }

    private fun assertPlayerWithoutExtras(splash: SplashActivity) {
        // When no update is needed or the check fails, the splash finishes and starts the player
        // with no extras at all, so nothing is offered there.
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, next.component!!.className)
        assertNull(next.extras)
    }

    private fun SplashActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun launcherOpensSplashFullscreenCheckingUntilServerFails() {
        // TV launchers use the leanback intent, which must also open SplashActivity.
        val leanback = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, leanback.component!!.className)
        // The portal's address takes the connection but never answers, until it closes.
        ServerSocket(443, 1, InetAddress.getLoopbackAddress()).use { silent ->
            assertPlayerWithoutExtras(launch { splash ->
                assertTrue(splash.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
                // The splash keeps the screen on and shows this status while the request hangs on
                // the silent socket.
                assertEquals("Checking for update…", splash.text(R.id.statusText))
                // Closing the socket ends the hanging connection, so the check fails and the
                // splash falls back to the player without extras.
                silent.close()
            })
        }
    }

    @Test
    fun nothingNewerOrOfflineOpensPlayerWithoutExtras() {
        // The served version equals the installed one and min_version "1.0" is not newer, so no
        // update is passed on. The second launch is offline and gets the same result.
        PortalServer(BuildConfig.VERSION_NAME, "1.0", notes, ByteArray(1)).use {
            assertPlayerWithoutExtras(launch())
            setOnline(false)
            assertPlayerWithoutExtras(launch())
        }
    }

    @Test
    fun newerVersionIsHandedToPlayer() {
        // The test expects "1.0.10" to rank above the installed VERSION_NAME, while min_version
        // equals it, so the update is only optional. The apk_url is built from the request's Host
        // header, so it names the portal's host.
        PortalServer("1.0.10", BuildConfig.VERSION_NAME, notes, ByteArray(1)).use {
            val extras = shadowOf(launch()).nextStartedActivity.extras!!
            assertEquals("1.0.10", extras.getString("update_version"))
            assertEquals("https://www.tv-portal.example/update.apk", extras.getString("update_apk_url"))
            assertEquals("Bug fixes", extras.getString("update_notes"))
        }
    }

    @Test
    @Config(qualifiers = "cs")
    fun newerMinVersionRequiresUpdateThatAsksForInstallGrantThenDownloads() {
        // Installs from this app start out not allowed, so the first button press asks for the
        // permission.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // With min_version "1.1" above the installed version, the update is required: the splash
        // stays open and starts nothing.
        PortalServer("2.0", "1.1", notes, ByteArray(1)).use {
            val splash = launch()
            assertFalse(splash.isFinishing)
            assertNull(shadowOf(splash).nextStartedActivity)
            assertEquals(View.GONE, splash.findViewById<View>(R.id.loadingGroup).visibility)
            // The "cs" qualifier makes the panel append the Czech notes after a blank line.
            assertEquals(app.getString(R.string.update_required_message) + "\n\nOpravy chyb", splash.text(R.id.requiredUpdateMessage))

            val button = splash.findViewById<Button>(R.id.requiredUpdateBtn)
            // The first press only swaps in the permission text. The second press opens the
            // settings screen for unknown app sources.
            button.performClick()
            assertEquals(app.getString(R.string.update_install_permission_message), splash.text(R.id.requiredUpdateMessage))
            button.performClick()
            val settings = shadowOf(splash).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
            assertEquals("package:pro.allplay.player", settings.dataString)

            // Granted in the settings: back on the screen, the button downloads.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            button.performClick()
            // Once installs are allowed, a press queues exactly one download and disables the
            // button, so it can't be queued twice.
            assertFalse(button.isEnabled)
            assertNull(shadowOf(splash).nextStartedActivity)
            assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
        }
    }

    @Test
    fun requiredUpdateDownloadsThenInstallsOrReportsFailure() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        PortalServer("2.0", "2.0", notes, ByteArray(1)).use {
            val splash = launch()
            val button = splash.findViewById<Button>(R.id.requiredUpdateBtn)
            val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
            // The path the app reads after the download; each run of download() writes it with the
            // given bytes before broadcasting completion.
            val apk = File(app.getExternalFilesDir("downloads"), "allplay-update.apk")
            fun download(bytes: ByteArray) {
                button.performClick()
                assertFalse(button.isEnabled)
                assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.requiredUpdateProgress).visibility)
                // last() picks the newest request, so the second download matches its own id
                // rather than the first.
                val id = (0L..9L).last { dm.getRequest(it) != null }
                assertEquals("https://www.tv-portal.example/update.apk", shadowOf(dm.getRequest(id)).uri.toString())
                apk.writeBytes(bytes)
                splash.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
                // The button is enabled again once the completion broadcast has been handled,
                // whether it installed or failed.
                awaitMain { button.isEnabled }
            }
            // An 8-byte file leads to an ACTION_VIEW install intent, with a FileProvider content
            // URI and the APK MIME type.
            download(ByteArray(8))
            val install = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("content://pro.allplay.player.fileprovider/downloads/allplay-update.apk", install.dataString)
            assertEquals("application/vnd.android.package-archive", install.type)

            // An empty file starts no install, and the failure text replaces the panel's message.
            download(ByteArray(0))
            assertNull(shadowOf(splash).nextStartedActivity)
            assertEquals(app.getString(R.string.error_load_failed_message), splash.text(R.id.requiredUpdateMessage))
        }
    }
}
