package com.velberex.louangeradio974

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** The start: the app as a user launches it, with the host's part played by AppHost. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchLoadsPlayerPageThenLeavesSplashAndEnablesPlay() = AppHost().use { host ->
        host.start()
        assertEquals("https://radio-site.example/lecteur-app/", host.webView.lastLoadedUrl)
        assertTrue(host.view<View>(R.id.playPauseButton).isEnabled)
        assertEquals(View.VISIBLE, host.view<View>(R.id.splashContainer).visibility)

        host.webView.webViewClient.onPageFinished(host.view(R.id.webView), "https://radio-site.example/lecteur-app/")
        host.idle(Duration.ofSeconds(6))
        assertEquals(View.GONE, host.view<View>(R.id.splashContainer).visibility)
    }
}
