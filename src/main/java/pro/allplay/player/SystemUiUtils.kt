/*
 * Puts an activity into fullscreen: it always sets FLAG_KEEP_SCREEN_ON, then on API 30+ hides the
 * system bars through the window's insets controller with swipe-to-reveal behaviour, and falls
 * back to the legacy systemUiVisibility flags when the API level is lower or the controller is
 * null.
 */
package pro.allplay.player

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

/**
 * Uniform fullscreen apply across all activities. Uses WindowInsetsController on
 * Android 11+ (API 30) with a fallback to the deprecated SYSTEM_UI_FLAG_*
 * bits on older devices.
 */
fun Activity.applyFullscreen() {
    @Suppress("DEPRECATION")
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
        window.decorView
        // A null controller skips the return below, so legacyImmersive also runs on API 30+ in
        // that case.
        val controller = window.insetsController
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars())
            controller.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            return
        }
    }

    legacyImmersive()
}

private fun Activity.legacyImmersive() {
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
}
