/*
 * Runs a media session service that owns one ExoPlayer playing a single live stream item and
 * exposes it to controllers through a MediaSession. onCreate builds the player, loads the stream
 * with default title, artist and artwork, prepares it and wraps it in the session. Later start
 * intents carry one of three actions: update the displayed metadata, restart the stream, or pause.
 * Each handler works through the session's player and does nothing once the session is null.
 * onDestroy releases the player and the session together.
 */
package com.velberex.louangeradio974

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import java.io.ByteArrayOutputStream

class RadioPlaybackService : MediaSessionService() {

    private var mediaSession: MediaSession? = null
    /**
     * Decoded on first use, which is the metadata build in onCreate, then reused by every later
     * metadata update; stays null if the icon cannot be decoded.
     */
    private val artworkData: ByteArray? by lazy { loadArtworkData() }

    override fun onCreate() {
        super.onCreate()

        // Falls back to an explicit MainActivity intent when the package has no launch intent.
        val sessionActivity = packageManager.getLaunchIntentForPackage(packageName) ?: Intent(
            this,
            MainActivity::class.java,
        )
        // Android 12 and later require a mutability flag; FLAG_UPDATE_CURRENT lets a repeat call
        // with request code 0 refresh the existing PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            sessionActivity,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val player = ExoPlayer.Builder(this).build().apply {
            // The true argument makes the player handle audio focus itself, so other apps taking
            // focus affects this stream.
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true,
            )
            // Pauses playback when audio output becomes noisy, such as when headphones are
            // unplugged.
            setHandleAudioBecomingNoisy(true)
            setMediaItem(
                MediaItem.Builder()
                    .setUri(STREAM_URL)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(getString(R.string.player_title))
                            .setArtist(getString(R.string.player_subtitle))
                            .setArtworkData(artworkData, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                            .setIsBrowsable(false)
                            .setIsPlayable(true)
                            .build(),
                    )
                    .build(),
            )
            // Only prepares the stream; nothing plays until a controller or ACTION_PLAY_LIVE calls
            // play.
            prepare()
        }

        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(pendingIntent)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action matches no branch and only reaches the super call.
        when (intent?.action) {
            // Missing extras become empty strings, which the update replaces with the default
            // resource strings.
            ACTION_UPDATE_METADATA -> updateNowPlayingMetadata(
                title = intent.getStringExtra(EXTRA_TITLE).orEmpty(),
                subtitle = intent.getStringExtra(EXTRA_SUBTITLE).orEmpty(),
            )
            ACTION_PLAY_LIVE -> playLive()
            ACTION_PAUSE_LIVE -> pauseLive()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    private fun updateNowPlayingMetadata(title: String, subtitle: String) {
        val session = mediaSession ?: return
        val currentPlayer = session.player
        // With no current item or index there is nothing to relabel, so the call is silently
        // ignored.
        val currentMediaItem = currentPlayer.currentMediaItem ?: return
        val currentIndex = currentPlayer.currentMediaItemIndex
        if (currentIndex < 0) {
            return
        }

        // Keeps the item's URI and other fields. For example, an empty title and the subtitle
        // "Live" give the default title with artist "Live".
        val updatedItem = currentMediaItem
            .buildUpon()
            .setMediaMetadata(
                currentMediaItem.mediaMetadata
                    .buildUpon()
                    .setTitle(title.ifBlank { getString(R.string.player_title) })
                    .setArtist(subtitle.ifBlank { getString(R.string.player_subtitle) })
                    .setArtworkData(artworkData, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                    .build(),
            )
            .build()

        // Swaps the item at the same index, so the playlist keeps one entry.
        currentPlayer.replaceMediaItem(currentIndex, updatedItem)
    }

    private fun playLive() {
        val player = mediaSession?.player ?: return
        val mediaItem = player.currentMediaItem ?: return
        // Reload the current item from scratch before playing it again.
        player.stop()
        // Clearing and re-adding the same item discards the old buffered state, so playback starts
        // from a freshly loaded stream instead of the paused position.
        player.clearMediaItems()
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }

    private fun pauseLive() {
        mediaSession?.player?.pause()
    }

    private fun loadArtworkData(): ByteArray? {
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher) ?: return null
        return ByteArrayOutputStream().use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.toByteArray()
        }
    }

    override fun onDestroy() {
        // The session was built around this player and does not release it, so both are released
        // here.
        mediaSession?.run {
            player.release()
            release()
        }
        // After this, onGetSession and all three action handlers see no session and do nothing.
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        /**
         * Callers must send these exact action and extra strings for onStartCommand to recognize
         * them.
         */
        const val ACTION_PLAY_LIVE = "com.example.louangeradio974.action.PLAY_LIVE"
        const val ACTION_PAUSE_LIVE = "com.example.louangeradio974.action.PAUSE_LIVE"
        const val ACTION_UPDATE_METADATA = "com.example.louangeradio974.action.UPDATE_METADATA"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_SUBTITLE = "extra_subtitle"
        const val STREAM_URL = "https://stream.radio.example:19079/live"
    }
}
