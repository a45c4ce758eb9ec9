/*
 * The start: a stand-in for Android's launcher, run by the README's start command, not by the tests:
 *   mvn -q test -Dtest=Launcher -Drelease=none|optional|required
 * PortalServer serves the chosen release; the app opens from the manifest's launcher intent under
 * Robolectric, and each screen's text is printed as it moves on.
 */
package pro.allplay.player.stubs

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import pro.allplay.player.BuildConfig
import pro.allplay.player.R

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class Launcher {

    @Test
    fun start() {
        val installed = BuildConfig.VERSION_NAME
        val (version, minVersion) = when (val release = System.getProperty("release", "none")) {
            "none" -> installed to installed
            "optional" -> "1.1.0" to installed
            "required" -> "2.0.0" to "2.0.0"
            else -> error("release is none, optional or required, not $release")
        }
        println("portal: version $version, min_version $minVersion; installed $installed")
        PortalServer(version, minVersion, mapOf("cs" to "Nový přehrávač.", "en" to "A new player."), ByteArray(4096)).use {
            setOnline(true)
            val app = RuntimeEnvironment.getApplication()
            val splash = open(app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!) {
                show(it, R.id.statusText)
            }
            awaitUpdateCheck(splash)
            if (!splash.isFinishing) return show(splash, R.id.requiredUpdateMessage)
            show(splash, R.id.statusText)
            val next = shadowOf(splash).nextStartedActivity
            val player = open(next)
            println("${player.localClassName}: extras ${next.extras}, WebView loads " +
                shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
                println("dialog: ${it.findViewById<TextView>(android.R.id.message)?.text}")
            }
        }
    }

    private fun show(screen: Activity, id: Int) = println("${screen.localClassName}: ${screen.findViewById<TextView>(id).text}")

    /** Starts the activity that [intent] names, as Android does; [created] sees it right after onCreate. */
    private fun open(intent: Intent, created: (Activity) -> Unit = {}): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        created(controller.create().get())
        return controller.start().postCreate(null).resume().visible().get()
    }
}

/** Sets the device's active network as Android reports it: with internet access, or without. */
fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Waits until SplashActivity has handled its update check: it finished, or shows the required update. */
fun awaitUpdateCheck(splash: Activity) {
    val required = splash.findViewById<View>(R.id.requiredUpdateGroup)
    awaitMain { splash.isFinishing || required.visibility == View.VISIBLE }
}

/** Runs the main looper until [done], while SplashActivity's check answers from its own thread. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
