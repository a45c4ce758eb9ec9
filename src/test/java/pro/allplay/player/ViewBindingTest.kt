/*
 * Checks the generated view bindings of both layouts under Robolectric. Each binding field must
 * hold the view with the matching id, listed in the same order on both sides. bind() on a tree
 * without a required view must throw a NullPointerException whose message names that view's full
 * resource name.
 */
package pro.allplay.player

import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.allplay.player.databinding.ActivityPlayerBinding
import pro.allplay.player.databinding.ActivitySplashBinding

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {

    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun bindingsHoldEveryViewOfTheirLayout() {
        val splash = ActivitySplashBinding.inflate(inflater)
        // The expected ids and the binding's fields are listed in the same order, so a field bound
        // to the wrong view changes one position in the list.
        assertEquals(
            listOf(R.id.loadingGroup, R.id.statusText, R.id.requiredUpdateGroup, R.id.requiredUpdateMessage,
                R.id.requiredUpdateProgress, R.id.requiredUpdateBtn),
            with(splash) { listOf(loadingGroup, statusText, requiredUpdateGroup, requiredUpdateMessage, requiredUpdateProgress, requiredUpdateBtn) }.map { it.id })
        val player = ActivityPlayerBinding.inflate(inflater)
        assertEquals(
            listOf(R.id.webView, R.id.errorGroup, R.id.errorTitle, R.id.errorMessage, R.id.retryBtn),
            with(player) { listOf(webView, errorGroup, errorTitle, errorMessage, retryBtn) }.map { it.id })
    }

    @Test
    fun bindNamesTheMissingView() {
        val splash = ActivitySplashBinding.inflate(inflater)
        // statusText sits inside loadingGroup, so it is removed from there. Then bind() must
        // report it by its full resource name.
        splash.loadingGroup.removeView(splash.statusText)
        val e = assertThrows(NullPointerException::class.java) { ActivitySplashBinding.bind(splash.root) }
        assertEquals("Missing required view with ID: pro.allplay.player:id/statusText", e.message)
        val player = ActivityPlayerBinding.inflate(inflater).root
        // webView is taken out of the root's tree, and the message must name webView.
        player.removeView(player.findViewById(R.id.webView))
        val e2 = assertThrows(NullPointerException::class.java) { ActivityPlayerBinding.bind(player) }
        assertEquals("Missing required view with ID: pro.allplay.player:id/webView", e2.message)
    }
}
