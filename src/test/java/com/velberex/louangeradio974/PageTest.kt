/*
 * Tests MainActivity's WebView: the scripts injected when the page finishes, the
 * NativePlayerBridge calls that reach the player, which links stay in the WebView, and back
 * handling. Page events are driven by calling the WebView client's callbacks directly. Scripts are
 * read from the evaluatedScripts map of ShadowSystemWebView, which keeps every script rather than
 * the last one only.
 */
package com.velberex.louangeradio974

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's scripts and bridge, its links, and back. */
@RunWith(RobolectricTestRunner::class)
class PageTest {
    @Test
    fun pageFinishInjectsTweaksAndNativeStateAndPageBridgeDrivesPlayer() = AppHost().use { host ->
        host.start()
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Earlier scripts are cleared, so the checks below see only what onPageFinished injected.
        host.webView.evaluatedScripts.clear()
        host.webView.webViewClient.onPageFinished(host.view(R.id.webView), PLAYER_URL)
        val scripts = host.webView.evaluatedScripts.keys
        assertTrue(scripts.any { "lr-native-android-style" in it })
        assertTrue("window.__lrApplyNativeState && window.__lrApplyNativeState(false);" in scripts)

        // togglePlayback from a stopped player loads the live stream item and sets playWhenReady.
        host.callBridge("togglePlayback")
        host.idle()
        assertEquals(RadioPlaybackService.STREAM_URL, host.loadedItems.single().localConfiguration?.uri.toString())
        assertTrue(host.player.playWhenReady)
        host.callBridge("stopPlayback")
        // The check peeks before idle(), because idle() takes started intents off the queue and
        // hands them to onStartCommand.
        assertEquals(RadioPlaybackService.ACTION_PAUSE_LIVE, shadowOf(host.app).peekNextStartedService().action)
        host.idle()
        assertFalse(host.player.playWhenReady)
    }

    @Test
    fun radioSitePagesStayButItsRootOtherSitesAndAppLinksOpenInAnotherApp() = AppHost().use { host ->
        host.start()
        // Returns whether the client claimed the URL, and checks that a claimed URL started
        // exactly an ACTION_VIEW intent for it and that an unclaimed one started nothing.
        fun opensElsewhere(url: String): Boolean {
            val handled = host.webView.webViewClient.shouldOverrideUrlLoading(host.view<WebView>(R.id.webView), request(url))
            val started = shadowOf(host.activity).nextStartedActivity
            assertEquals(if (handled) Intent(Intent.ACTION_VIEW, Uri.parse(url)).toUri(0) else null, started?.toUri(0))
            return handled
        }
        // Pages of the radio site, on its bare and www hosts, stay in the WebView. The site's root
        // and index.php, a host that only ends with the site's name, and mailto links go to
        // another app. The unknown scheme is left to the WebView.
        assertFalse(opensElsewhere("https://radio-site.example/emissions/"))
        assertFalse(opensElsewhere("https://www.radio-site.example/contact"))
        assertTrue(opensElsewhere("https://radio-site.example/"))
        assertTrue(opensElsewhere("https://radio-site.example/index.php"))
        assertTrue(opensElsewhere("https://xradio-site.example/emissions/"))
        assertTrue(opensElsewhere("mailto:contact@radio-site.example"))
        assertFalse(opensElsewhere("custom:page"))

        shadowOf(host.app).checkActivities(true)
        // With checkActivities on, starting an intent that nothing resolves throws, yet the call
        // still returns true, so the client must catch that failure.
        assertTrue(host.webView.webViewClient.shouldOverrideUrlLoading(host.view<WebView>(R.id.webView), request("market://details?id=app.none")))
    }

    @Test
    fun backStepsThroughWebViewHistoryThenFinishes() = AppHost().use { host ->
        host.start()
        // While the WebView can go back, back goes back one page and the activity stays; once the
        // WebView cannot go back, back finishes the activity.
        host.webView.setCanGoBack(true)
        host.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, host.webView.goBackInvocations)
        assertFalse(host.activity.isFinishing)

        host.webView.setCanGoBack(false)
        host.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.activity.isFinishing)
    }

    /**
     * A main-frame GET with a user gesture and no redirect, so only the URL differs between the
     * cases above.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
