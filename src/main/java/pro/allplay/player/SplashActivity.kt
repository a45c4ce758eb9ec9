package pro.allplay.player

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

/**
 * Startup splash.
 *
 *  1. In the background we fetch the version info from the update server once.
 *  2. If the response has `min_version` newer than the installed version → we block
 *     and insist on downloading & installing a new APK before anything else works.
 *  3. If the response has `version` newer than the installed version → we launch the
 *     player and pass "update_version"/"update_apk_url"/"update_notes" extras so
 *     PlayerActivity can offer the optional update.
 *  4. If offline OR the server is unreachable → launch the player immediately
 *     (no update prompt).
 */
class SplashActivity : AppCompatActivity(), UpdateManager.Callback {

    private val main = Handler(Looper.getMainLooper())
    private val updateManager by lazy { UpdateManager(this) }
    private var pendingOptionalUpdate: UpdateInfo? = null
    private var pendingApkUrl: String? = null

    // Views
    private lateinit var loadingGroup: LinearLayout
    private lateinit var requiredGroup: LinearLayout
    private lateinit var requiredMessage: TextView
    private lateinit var requiredBtn: Button
    private lateinit var requiredProgress: ProgressBar
    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFullscreen()
        setContentView(R.layout.activity_splash)

        loadingGroup = findViewById(R.id.loadingGroup)
        requiredGroup = findViewById(R.id.requiredUpdateGroup)
        requiredMessage = findViewById(R.id.requiredUpdateMessage)
        requiredBtn = findViewById(R.id.requiredUpdateBtn)
        requiredProgress = findViewById(R.id.requiredUpdateProgress)
        statusText = findViewById(R.id.statusText)

        runChecksAndProceed()
    }

    private fun runChecksAndProceed() {
        statusText.setText(R.string.splash_checking_update)
        Thread {
            val info = if (NetworkUtils.isOnline(this)) {
                val lang = if (Locale.getDefault().language == "cs") "cs" else "en"
                NetworkUtils.httpGet(BuildConfig.VERSION_CHECK_URL)?.let { UpdateInfo.parse(it, lang) }
            } else null

            main.post {
                handleUpdateResult(info)
            }
        }.start()
    }

    private fun handleUpdateResult(info: UpdateInfo?) {
        // The activity may have been closed while the check ran.
        if (isFinishing) return
        // 1) No info (offline, parse error, ok=false) → just launch player.
        if (info == null) {
            goToPlayer()
            return
        }
        val current = BuildConfig.VERSION_NAME
        // 2) Required update instead of opening the player.
        if (compareVersions(current, info.minVersion) < 0) {
            showRequiredUpdate(info)
            return
        }
        // 3) Optional update — handed over to PlayerActivity.
        if (compareVersions(current, info.version) < 0) {
            pendingOptionalUpdate = info
        }
        goToPlayer()
    }

    private fun showRequiredUpdate(info: UpdateInfo) {
        pendingApkUrl = info.apkUrl
        loadingGroup.visibility = View.GONE
        requiredGroup.visibility = View.VISIBLE
        val msg = buildString {
            append(getString(R.string.update_required_message))
            info.notes?.let { append("\n\n").append(it) }
        }
        requiredMessage.text = msg
        requiredBtn.setOnClickListener {
            requiredBtn.isEnabled = false
            requiredProgress.visibility = View.VISIBLE
            updateManager.startDownload(info.apkUrl, this)
        }
        requiredBtn.requestFocus()
    }

    private fun goToPlayer() {
        statusText.setText(R.string.splash_loading_player)
        val intent = Intent(this, PlayerActivity::class.java).apply {
            pendingOptionalUpdate?.let {
                putExtra("update_version", it.version)
                putExtra("update_apk_url", it.apkUrl)
                putExtra("update_notes", it.notes)
            }
        }
        startActivity(intent)
        finish()
    }

    // ===== UpdateManager.Callback =====

    override fun onDownloadStarted() {
        // keep button disabled + spinner visible
    }

    override fun onNeedInstallPermission() {
        requiredProgress.visibility = View.GONE
        requiredBtn.isEnabled = true
        requiredMessage.setText(R.string.update_install_permission_message)
        requiredBtn.setText(R.string.update_install_permission_open_settings)
        requiredBtn.setOnClickListener {
            if (updateManager.canInstallPackages()) {
                requiredBtn.isEnabled = false
                requiredProgress.visibility = View.VISIBLE
                pendingApkUrl?.let { updateManager.startDownload(it, this) }
            } else updateManager.openInstallPermissionSettings()
        }
        requiredBtn.requestFocus()
    }

    override fun onDownloadFailed() {
        requiredProgress.visibility = View.GONE
        requiredBtn.isEnabled = true
        requiredBtn.setText(R.string.update_download)
        requiredMessage.text = getString(R.string.error_load_failed_message)
    }

    override fun onInstallLaunched() {
        // Package installer taking over. Leave button idle, user sees system UI.
        requiredProgress.visibility = View.GONE
        requiredBtn.isEnabled = true
        requiredBtn.setText(R.string.update_download)
    }

    override fun onDestroy() {
        updateManager.release()
        super.onDestroy()
    }
}
