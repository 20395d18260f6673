/*
 * Tests the native play button, the service's command intents, the now-playing text taken from the
 * page, and the battery hint, all through AppHost. Tests that tap play grant POST_NOTIFICATIONS
 * first, so the permission dialog does not take the tap. Service commands go through host.command,
 * whose intents reach onStartCommand during idle(). Now-playing answers are fed through the
 * callback the activity gave with its songTitle script, so the page's script never runs.
 */
package com.velberex.louangeradio974

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The native player, the battery hint and the now-playing text. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Test
    fun tapOnPlayReloadsLiveItemAndPlays() = AppHost().use { host ->
        host.start()
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The stream server is not reachable here, so the player ends idle, and the request is
        // tested, not the sound.
        host.player.stop()
        host.idle()
        host.tap(R.id.playPauseButton)

        // single() also checks that the tap loaded exactly one item; after the stop above, play
        // must load the live stream again.
        assertEquals(RadioPlaybackService.STREAM_URL, host.loadedItems.single().localConfiguration?.uri.toString())
        assertTrue(host.player.playWhenReady)
        assertEquals(host.app.getString(R.string.player_subtitle), host.view<TextView>(R.id.playerSubtitle).text)
    }

    @Test
    fun serviceCommandsPauseAndReplaceMetadataWithDefaultsForBlanks() = AppHost().use { host ->
        host.player.play()
        host.command(RadioPlaybackService.ACTION_PAUSE_LIVE)
        assertFalse(host.player.playWhenReady)

        // Non-blank extras become the title and artist. The blank pair below, a space and an empty
        // string, falls back to the app's title and subtitle strings and keeps the artwork.
        // Metadata updates load no item.
        host.command(RadioPlaybackService.ACTION_UPDATE_METADATA, "Titre", "Artiste")
        assertEquals("Titre", host.player.mediaMetadata.title)
        assertEquals("Artiste", host.player.mediaMetadata.artist)
        host.command(RadioPlaybackService.ACTION_UPDATE_METADATA, " ", "")
        assertEquals(host.app.getString(R.string.player_title), host.player.mediaMetadata.title)
        assertEquals(host.app.getString(R.string.player_subtitle), host.player.mediaMetadata.artist)
        assertNotNull(host.player.mediaMetadata.artworkData)
        assertTrue(host.loadedItems.isEmpty())
    }

    @Test
    fun nowPlayingFromPageReachesSubtitleAndServiceButPlaceholdersAndRepeatsDoNot() = AppHost().use { host ->
        host.start()
        host.webView.webViewClient.onPageFinished(host.view(R.id.webView), PLAYER_URL)
        host.idle()
        // single() requires exactly one evaluated script that mentions songTitle; its callback is
        // reused for every answer below.
        val answer = host.webView.evaluatedScripts.entries.single { "songTitle" in it.key }.value
        val subtitle = host.view<TextView>(R.id.playerSubtitle)

        // The answer is JSON-quoted, as an evaluateJavascript result string is. Artist and
        // trackTitle give the subtitle and service title "Artiste - Titre", song is not used, and
        // the service's artist becomes the app title.
        answer.onReceiveValue(JSONObject.quote("""{"song":"Chant","artist":"Artiste","trackTitle":"Titre"}"""))
        host.idle()
        assertEquals("Artiste - Titre", subtitle.text)
        assertEquals("Artiste - Titre", host.player.mediaMetadata.title)
        assertEquals(host.app.getString(R.string.player_title), host.player.mediaMetadata.artist)

        // A loading placeholder, then the same artist and title again, must start no service
        // command and must leave the subtitle unchanged.
        answer.onReceiveValue(JSONObject.quote("""{"song":"Chargement...","artist":"","trackTitle":""}"""))
        answer.onReceiveValue(JSONObject.quote("""{"song":"","artist":"Artiste","trackTitle":"Titre"}"""))
        // The check peeks without idle(), so any metadata command would still be queued here.
        assertNull(shadowOf(host.app).peekNextStartedService())
        assertEquals("Artiste - Titre", subtitle.text)
    }

    @Test
    fun batteryHintShowsOnPlayForTwentySecondsAndOpensTheSettingsScreenThatResolves() = AppHost().use { host ->
        host.start()
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        host.tap(R.id.playPauseButton)
        assertEquals(View.VISIBLE, host.view<View>(R.id.batteryHintContainer).visibility)

        // Once only the app details screen resolves, the hint opens that screen. Once the battery
        // optimisation screen resolves as well, the hint opens that one instead.
        val packageManager = shadowOf(host.app.packageManager)
        val settingsScreen = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" }
        }
        packageManager.addResolveInfoForIntent(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${host.app.packageName}")),
            settingsScreen,
        )
        host.tap(R.id.batteryHintContainer)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
        packageManager.addResolveInfoForIntent(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), settingsScreen)
        host.tap(R.id.batteryHintContainer)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)

        // The hint is gone 20 s after the tap; idle() reaches that time in twenty 1 s steps.
        host.idle(Duration.ofSeconds(20))
        assertEquals(View.GONE, host.view<View>(R.id.batteryHintContainer).visibility)
    }
}
