/*
 * Tests the launch: the first page loaded, the splash timing, auto-play on a fresh launch, and
 * what a recreated activity restores. The splash tests move the main looper's clock forward with
 * host.idle and a duration, and they look at visibility on each side of a limit.
 */
package com.velberex.louangeradio974

import android.Manifest
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start, as a user launches the app, with the host's part played by AppHost. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchLoadsPlayerPageEnablesPlayAndLeavesSplashAfterMinimum() = AppHost().use { host ->
        host.start()
        assertEquals(PLAYER_URL, host.webView.lastLoadedUrl)
        assertTrue(host.view<View>(R.id.playPauseButton).isEnabled)

        // Once the page reports finished, the splash is still shown at 5 s and gone by 6 s, so the
        // minimum splash time lies between the two.
        host.webView.webViewClient.onPageFinished(host.view(R.id.webView), PLAYER_URL)
        host.idle(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, host.view<View>(R.id.splashContainer).visibility)
        host.idle(Duration.ofSeconds(1))
        assertEquals(View.GONE, host.view<View>(R.id.splashContainer).visibility)
        assertEquals(View.VISIBLE, host.view<View>(R.id.webView).visibility)
    }

    @Test
    fun splashLeavesAtTimeoutWhenPageNeverReports() = AppHost().use { host ->
        host.start()
        // If the page never reports, the splash is still shown at 8.4 s and gone by 9 s, so the
        // timeout falls in that window.
        host.idle(Duration.ofMillis(8400))
        assertEquals(View.VISIBLE, host.view<View>(R.id.splashContainer).visibility)
        host.idle(Duration.ofMillis(600))
        assertEquals(View.GONE, host.view<View>(R.id.splashContainer).visibility)
    }

    @Test
    fun freshLaunchAutoPlaysButRecreatedActivityRestoresPageAndDoesNot() = AppHost().use { host ->
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        host.start()
        assertEquals(RadioPlaybackService.STREAM_URL, host.loadedItems.single().localConfiguration?.uri.toString())
        assertTrue(host.player.playWhenReady)

        // The page's part: the WebView's history holds the player page and a page opened from it.
        host.webView.pushEntryToHistory(PLAYER_URL)
        host.webView.pushEntryToHistory("https://radio-site.example/emissions/")
        host.player.pause()
        // After a pause and a recreate, the activity reloads the last history entry and keeps play
        // enabled. It loads no second item and leaves the player paused, so auto-play happens only
        // on a fresh launch.
        host.activityController.recreate()
        host.idle()
        assertEquals("https://radio-site.example/emissions/", host.webView.lastLoadedUrl)
        assertTrue(host.view<View>(R.id.playPauseButton).isEnabled)
        assertEquals(1, host.loadedItems.size)
        assertFalse(host.player.playWhenReady)
    }
}
