/*
 * Runs PlayerActivity under Robolectric, opened with the same intent extras SplashActivity would
 * pass. The tests cover the no-internet panel and its Retry, the load-error panel, and the
 * optional update flow from the offer dialog, through the install-permission dialog, to a
 * DownloadManager request. setOnline is always called before open, because the activity checks the
 * network in onCreate. The helpers read the shadow WebView's last loaded URL and the error panel's
 * views.
 */
package pro.allplay.player

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pro.allplay.player.stubs.setOnline

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens the player as SplashActivity starts it. */
    private fun open(vararg extras: Pair<String, String>): PlayerActivity {
        // Every extra is put in as a String. setup() runs create through resume, so the first load
        // and any update dialog already exist when this returns.
        val intent = Intent(app, PlayerActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    /**
     * Null while loadUrl has never been called on the WebView.
     */
    private fun PlayerActivity.loadedUrl() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl
    private fun PlayerActivity.errorGroup() = findViewById<View>(R.id.errorGroup).visibility

    /**
     * The texts are compared with the resolved strings, since the panel's TextViews hold text
     * rather than resource ids.
     */
    private fun PlayerActivity.assertErrorPanel(title: Int, message: Int) {
        assertEquals(View.VISIBLE, errorGroup())
        assertEquals(getString(title), findViewById<TextView>(R.id.errorTitle).text.toString())
        assertEquals(getString(message), findViewById<TextView>(R.id.errorMessage).text.toString())
    }

    /**
     * A loaded player means two things at once: the panel is hidden and the last URL is
     * PLAYER_URL.
     */
    private fun PlayerActivity.assertPlayerLoaded() {
        assertEquals(View.GONE, errorGroup())
        assertEquals(BuildConfig.PLAYER_URL, loadedUrl())
    }

    /**
     * The most recently shown dialog, which is how each step below reaches the dialog that step
     * opened.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Running the main looper lets the click's handler and the dialog's dismissal finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun offlineShowsNoInternetUntilRetryFindsNetwork() {
        setOnline(false)
        val player = open()
        player.assertErrorPanel(R.string.error_no_internet_title, R.string.error_no_internet_message)
        // Null here shows that the offline start never called loadUrl.
        assertNull(player.loadedUrl())
        setOnline(true)
        // Retry runs loadPlayer again, which now passes the online check.
        player.findViewById<View>(R.id.retryBtn).performClick()
        player.assertPlayerLoaded()
    }

    @Test
    fun onlineLoadsPlayerAndRetriesAfterLoadError() {
        setOnline(true)
        val player = open()
        val webView = player.findViewById<WebView>(R.id.webView)
        player.assertPlayerLoaded()
        assertTrue(webView.settings.javaScriptEnabled)
        assertNull(ShadowDialog.getLatestDialog())

        // Calls the client's four-argument onReceivedError directly. The activity ignores the code
        // and description passed in.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", BuildConfig.PLAYER_URL)
        player.assertErrorPanel(R.string.error_load_failed_title, R.string.error_load_failed_message)
        // Without this, lastLoadedUrl would still be PLAYER_URL from the first load, and the next
        // assertion would pass even if Retry loaded nothing.
        webView.loadUrl("about:blank") // so that Retry's load shows
        player.findViewById<View>(R.id.retryBtn).performClick()
        player.assertPlayerLoaded()
    }

    @Test
    fun optionalUpdateIsOfferedAndDownloadedOnceInstallsAreAllowed() {
        setOnline(true)
        val url = "https://www.tv-portal.example/update.apk"
        // First case: the offer carries notes, so the message gets them after a blank line, and
        // "Later" closes the dialog.
        open("update_version" to "1.2.0", "update_apk_url" to url, "update_notes" to "Bug fixes")
        val offer = latestDialog()
        assertEquals(app.getString(R.string.update_optional_title), offer.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(app.getString(R.string.update_optional_message, "1.2.0") + "\n\nBug fixes", offer.message())
        offer.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(offer.isShowing)

        // Second case: installs are not allowed, so "Download" opens the permission dialog instead
        // of downloading.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val player = open("update_version" to "1.2.0", "update_apk_url" to url)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        val permission = latestDialog()
        assertEquals(app.getString(R.string.update_install_permission_message), permission.message())
        permission.click(DialogInterface.BUTTON_POSITIVE)
        // nextStartedActivity takes the next intent the activity started, here the one from
        // openInstallPermissionSettings.
        val settings = shadowOf(player).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:pro.allplay.player", settings.dataString)

        // Third case: with installs allowed, "Download" goes straight to DownloadManager.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        open("update_version" to "1.2.0", "update_apk_url" to url)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        // single() throws if no id, or more than one id, from 0 to 9 has a request, so this also
        // checks that a single download was queued.
        val id = (0L..9L).single { dm.getRequest(it) != null }
        assertEquals(url, shadowOf(dm.getRequest(id)).uri.toString())
    }
}
