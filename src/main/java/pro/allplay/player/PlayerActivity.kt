/*
 * Shows the portal's web player in a WebView with JavaScript on, and swaps in an error panel with
 * a Retry button when the device is offline or the main page fails to load. Every load goes
 * through loadPlayer, which checks connectivity first, so Retry repeats the same check. An update
 * handed over in the extras is offered in a dialog. Accepting it passes the APK URL to
 * UpdateManager, which answers through the Callback methods below: a dialog that leads to the
 * install-permission settings, or a toast on failure.
 */
package pro.allplay.player

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import pro.allplay.player.databinding.ActivityPlayerBinding

/**
 * Shows the portal's web player. SplashActivity hands over an optional update in the
 * "update_version"/"update_apk_url"/"update_notes" extras; it is offered in a dialog.
 */
class PlayerActivity : AppCompatActivity(), UpdateManager.Callback {

    /**
     * Set in onCreate before the WebView client or any button exists, so every later callback
     * finds it ready.
     */
    private lateinit var binding: ActivityPlayerBinding
    /**
     * Built on first use, with this activity as its context.
     */
    private val updateManager by lazy { UpdateManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFullscreen()
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set before the first loadUrl below, so the player page runs with scripts from its first
        // load.
        binding.webView.settings.javaScriptEnabled = true
        // Installed before loadPlayer runs, so a failure of the very first load already reaches
        // this client.
        binding.webView.webViewClient = object : WebViewClient() {
            // Called only when the main page can't be loaded.
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                // The WebView is left as it is, and the panel is drawn over it until Retry hides
                // it again.
                showError(R.string.error_load_failed_title, R.string.error_load_failed_message)
            }
        }
        binding.retryBtn.setOnClickListener { loadPlayer() }
        // The online check happens here, in onCreate, so the network state at launch decides
        // between the player and the no-internet panel.
        loadPlayer()

        val version = intent.getStringExtra("update_version")
        val apkUrl = intent.getStringExtra("update_apk_url")
        // An offer needs both the version and the APK URL, while notes are optional. With "1.2.0",
        // a URL and no notes, the dialog shows only the formatted version line.
        if (version != null && apkUrl != null) {
            offerUpdate(version, apkUrl, intent.getStringExtra("update_notes"))
        }
    }

    private fun loadPlayer() {
        // The panel is hidden first, so a retry that loads clears the earlier error. Offline,
        // showError shows it again straight away.
        binding.errorGroup.visibility = View.GONE
        if (!NetworkUtils.isOnline(this)) {
            showError(R.string.error_no_internet_title, R.string.error_no_internet_message)
            return
        }
        binding.webView.loadUrl(BuildConfig.PLAYER_URL)
    }

    /**
     * Both arguments are string resource ids. Focus moves to Retry so that key navigation starts
     * on the button.
     */
    private fun showError(title: Int, message: Int) {
        binding.errorTitle.setText(title)
        binding.errorMessage.setText(message)
        binding.errorGroup.visibility = View.VISIBLE
        binding.retryBtn.requestFocus()
    }

    private fun offerUpdate(version: String, apkUrl: String, notes: String?) {
        // With version "1.2.0" and notes "Bug fixes", this gives the formatted update message, a
        // blank line, then "Bug fixes".
        val msg = buildString {
            append(getString(R.string.update_optional_message, version))
            notes?.let { append("\n\n").append(it) }
        }
        // "Later" only dismisses the dialog. "Download" hands the URL to UpdateManager with this
        // activity as its callback.
        AlertDialog.Builder(this, R.style.AllPlayDialog)
            .setTitle(R.string.update_optional_title)
            .setMessage(msg)
            .setPositiveButton(R.string.update_download) { _, _ -> updateManager.startDownload(apkUrl, this) }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    // ===== UpdateManager.Callback =====

    override fun onDownloadStarted() {}

    /**
     * This dialog has a single button, which opens the settings screen where installs from this
     * app can be allowed.
     */
    override fun onNeedInstallPermission() {
        AlertDialog.Builder(this, R.style.AllPlayDialog)
            .setTitle(R.string.update_install_permission_title)
            .setMessage(R.string.update_install_permission_message)
            .setPositiveButton(R.string.update_install_permission_open_settings) { _, _ ->
                updateManager.openInstallPermissionSettings()
            }
            .show()
    }

    override fun onDownloadFailed() {
        // Reuses the page-load failure text for a failed download.
        Toast.makeText(this, R.string.error_load_failed_message, Toast.LENGTH_LONG).show()
    }

    override fun onInstallLaunched() {}

    override fun onDestroy() {
        // The update manager is released before the WebView is destroyed, and both happen before
        // the superclass's onDestroy.
        updateManager.release()
        binding.webView.destroy()
        super.onDestroy()
    }
}
