/*
 * Downloads an APK with the system DownloadManager and hands it to the package installer,
 * reporting each step through Callback. startDownload first checks install permission and stops
 * with onNeedInstallPermission if it is missing, then deletes any previous file, registers a
 * completion receiver and enqueues the request. The receiver handles only its own download id,
 * unregisters itself and launches the installer or reports failure depending on whether a
 * non-empty file exists. release unregisters a receiver that is still waiting and should be called
 * when the owner is destroyed.
 */
package pro.allplay.player

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File

/**
 * Downloads and installs a new APK. Android 8.0+ requires the user to grant
 * "Install unknown apps" per-app, so we surface that step explicitly.
 */
class UpdateManager(private val context: Context) {

    interface Callback {
        fun onDownloadStarted()
        /** User must enable "Install unknown apps" for this app. */
        fun onNeedInstallPermission()
        fun onDownloadFailed()
        fun onInstallLaunched()
    }

    /**
     * Stays -1 until enqueue returns; the receiver compares every completion broadcast against
     * this value.
     */
    private var downloadId: Long = -1
    private var receiver: BroadcastReceiver? = null

    /**
     * Below API 26 there is no per-app install permission to ask for, so installs are treated as
     * allowed.
     */
    fun canInstallPackages(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.packageManager.canRequestPackageInstalls()
        else true

    fun openInstallPermissionSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Kick off a DownloadManager job for [apkUrl]. On completion we hand the APK
     * off to the package installer.
     */
    fun startDownload(apkUrl: String, cb: Callback) {
        // Nothing is enqueued without the permission, so the caller must call startDownload again
        // after the user grants it.
        if (!canInstallPackages()) {
            cb.onNeedInstallPermission()
            return
        }
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: run {
            cb.onDownloadFailed()
            return
        }
        // A fixed file name is reused, so a leftover file is deleted first; otherwise the size
        // check in the receiver could accept an old APK.
        val file = File(context.getExternalFilesDir("downloads"), "allplay-update.apk")
        if (file.exists()) file.delete()

        val req = DownloadManager.Request(Uri.parse(apkUrl)).apply {
            setTitle(context.getString(R.string.app_name))
            setDescription(context.getString(R.string.update_downloading))
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationUri(Uri.fromFile(file))
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
        }

        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // Completion broadcasts for any other download id are ignored and leave the
                // receiver registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
                try { context.unregisterReceiver(this) } catch (_: Exception) {}
                receiver = null
                // Only existence and a non-zero length are checked, so a download that wrote no
                // file reports onDownloadFailed.
                if (file.exists() && file.length() > 0) {
                    installApk(file)
                    cb.onInstallLaunched()
                } else {
                    cb.onDownloadFailed()
                }
            }
        }
        // The receiver is registered before enqueue, so it is already listening when the download
        // finishes.
        receiver = newReceiver
        ContextCompat.registerReceiver(
            context, newReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
        downloadId = dm.enqueue(req)
        cb.onDownloadStarted()
    }

    private fun installApk(file: File) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun release() {
        receiver?.let {
            // The receiver may already have unregistered itself, so an exception here is
            // swallowed.
            try { context.unregisterReceiver(it) } catch (_: Exception) {}
        }
        receiver = null
    }
}
