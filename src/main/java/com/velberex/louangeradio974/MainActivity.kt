/*
 * Hosts a web player page in a WebView while the actual audio runs in RadioPlaybackService,
 * reached both by explicit start-service intents and by a Media3 MediaController that connects
 * asynchronously. Injected JavaScript hides the page's own audio and stops any web media from
 * playing. It also forwards the page's play button to NativePlayerBridge, which calls the same
 * play and pause paths as the native button. Controller callbacks refresh the native button and
 * push the playing flag back into the page, while a repeating poll reads track text from the page
 * and sends it to the service as metadata. A splash covers the WebView until the page shows, held
 * for a minimum time and forced after a timeout.
 */
package com.velberex.louangeradio974

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.util.concurrent.ListenableFuture
import com.velberex.louangeradio974.databinding.ActivityMainBinding

import java.util.Locale
import java.util.concurrent.ExecutionException

import org.json.JSONObject

/**
 * Every field here is touched on the main thread: controller callbacks use the main executor,
 * WebView callbacks run on the UI thread, and bridge calls hop there through runOnUiThread.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Null until the controller future completes, and null again after onDestroy; callers use safe
     * calls, so before connection the play and pause paths only send the service intent.
     */
    private var mediaController: MediaController? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Last track text sent to the service; a poll result equal to it is skipped, so the service
     * gets one update per change rather than one per poll.
     */
    private var lastReportedNowPlaying: String = ""
    /**
     * Set by startPlayback and cleared by pausePlayback; it lets a connection that completes later
     * resume play, and lets updatePlaybackUi treat "requested but not yet playing" as starting.
     */
    private var playbackRequested = false
    /**
     * True only on a fresh launch with no saved state; it is consumed when the controller
     * connects, so a recreated activity never auto-starts audio.
     */
    private var autoPlayOnLaunch = false
    /**
     * Remembers for this activity instance that the explanation dialog was shown; later attempts
     * go straight to the system permission request.
     */
    private var notificationsPromptShown = false
    /**
     * Guards dismissSplash so the fade runs once, although both page callbacks and the timeout can
     * call it.
     */
    private var splashDismissed = false

    private val hideBatteryHintRunnable = Runnable {
        binding.batteryHintContainer.visibility = View.GONE
    }

    /**
     * Reschedules itself on the WebView's queue every METADATA_POLL_INTERVAL_MS (15 s) until its
     * callbacks are removed in onDestroy.
     */
    private val metadataPollRunnable = object : Runnable {
        override fun run() {
            pollNowPlayingMetadata()
            binding.webView.postDelayed(this, METADATA_POLL_INTERVAL_MS)
        }
    }

    /**
     * Both callbacks do the same refresh, so the native button and the page's play state follow
     * the controller whichever of the two changed.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            updatePlaybackUi()
            applyNativePlaybackStateToWebView()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            updatePlaybackUi()
            applyNativePlaybackStateToWebView()
        }
    }
    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires; a grant starts playback and a denial shows the dialog that links to settings.
     */
    private val requestNotificationsPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startPlayback()
            } else {
                showNotificationsDeniedDialog()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The WebView client and bridge are installed before the page loads below, so the first
        // page callbacks already inject the scripts.
        setupWebView()
        setupPlayerControls()
        setupBatteryControls()
        connectToPlayer()
        // Assigned after connectToPlayer but still in time, because the future's listener is
        // posted to the main executor and runs only after onCreate returns.
        autoPlayOnLaunch = savedInstanceState == null

        // elapsedRealtime is monotonic, so the splash minimum is measured correctly even if the
        // wall clock changes.
        splashShownAtMs = SystemClock.elapsedRealtime()

        // A fresh launch loads the player page; a recreated activity restores the WebView history
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            binding.webView.loadUrl(PLAYER_URL)
        } else {
            binding.webView.restoreState(savedInstanceState)
        }

        // Fallback: if no page callback dismisses the splash, it is dismissed after
        // SPLASH_TIMEOUT_MS (8.5 s).
        binding.webView.postDelayed(splashTimeout, SPLASH_TIMEOUT_MS)

        // Back navigates within the WebView history first and finishes the activity only when
        // there is none.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    private fun setupPlayerControls() {
        binding.playPauseButton.setOnClickListener {
            // A controller that is not yet connected counts as not playing, so the tap takes the
            // start path.
            if (mediaController?.isPlaying == true) {
                pausePlayback()
            } else {
                ensureNotificationsReadyThenPlay()
            }
        }
        // At this point the controller is null, so the button starts disabled until the connection
        // completes.
        updatePlaybackUi()
    }

    private fun connectToPlayer() {
        val sessionToken = SessionToken(this, ComponentName(this, RadioPlaybackService::class.java))
        val future = MediaController.Builder(this, sessionToken).buildAsync()
        future.addListener({
            try {
                val controller = future.get()
                mediaController = controller
                controller.addListener(playerListener)
                // A play request made before the connection wins; this branch leaves
                // autoPlayOnLaunch set.
                if (playbackRequested && !controller.isPlaying) {
                    controller.play()
                } else if (autoPlayOnLaunch && hasNotificationPermission() && !controller.isPlaying) {
                    autoPlayOnLaunch = false
                    startPlayback()
                } else {
                    autoPlayOnLaunch = false
                }
                updatePlaybackUi()
            } catch (e: ExecutionException) {
                updatePlaybackUi()
            } catch (e: InterruptedException) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt()
            }
        }, ContextCompat.getMainExecutor(this))
        // Kept so onDestroy can release the controller, or cancel the connection if it never
        // finished.
        controllerFuture = future
    }

    private fun setupBatteryControls() {
        binding.batteryHintContainer.setOnClickListener {
            openBatterySettings()
        }
    }

    private fun openBatterySettings() {
        // The battery optimization list is tried before the app details screen; if neither
        // resolves to an activity, the click does nothing.
        val requestIgnoreIntent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:$packageName")
        }
        // Use the first settings screen this device can actually open
        val targetIntent = listOf(requestIgnoreIntent, appSettingsIntent).firstOrNull {
            it.resolveActivity(packageManager) != null
        }

        if (targetIntent != null) {
            startActivity(targetIntent)
        }
    }

    private fun showBatteryHintTemporarily() {
        // Removing the pending hide first restarts the 20 s window on each play, so an earlier
        // timer cannot hide the hint early.
        binding.batteryHintContainer.removeCallbacks(hideBatteryHintRunnable)
        binding.batteryHintContainer.visibility = View.VISIBLE
        binding.batteryHintContainer.postDelayed(hideBatteryHintRunnable, BATTERY_HINT_DURATION_MS)
    }

    private fun startPlayback() {
        // Set before anything else so that, if the controller is still connecting, connectToPlayer
        // issues play once it arrives.
        playbackRequested = true
        val intent = Intent(this, RadioPlaybackService::class.java).apply {
            action = RadioPlaybackService.ACTION_PLAY_LIVE
        }
        startService(intent)
        // Playback is requested both through the service intent and through the controller when it
        // is connected.
        mediaController?.apply {
            prepare()
            play()
        }
        showBatteryHintTemporarily()
    }

    private fun pausePlayback() {
        // Clearing the flag stops a pending connection from resuming play; like startPlayback, the
        // pause goes both as an intent and through the controller.
        playbackRequested = false
        val intent = Intent(this, RadioPlaybackService::class.java).apply {
            action = RadioPlaybackService.ACTION_PAUSE_LIVE
        }
        startService(intent)
        mediaController?.pause()
    }

    /**
     * Called from the page bridge; it uses the same decision as the native button so both controls
     * behave alike.
     */
    private fun togglePlaybackFromWeb() {
        if (mediaController?.isPlaying == true) {
            pausePlayback()
        } else {
            ensureNotificationsReadyThenPlay()
        }
    }

    /**
     * Playback starts at once when the permission is held or the platform is below Android 13.
     * Otherwise the first attempt shows an explanation dialog whose Continue button triggers the
     * system request, and choosing Later does not play. After that, each attempt calls the system
     * request directly, and its callback either plays or shows the denied dialog.
     */
    private fun ensureNotificationsReadyThenPlay() {
        if (hasNotificationPermission()) {
            startPlayback()
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startPlayback()
            return
        }

        if (notificationsPromptShown) {
            requestNotificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }

        notificationsPromptShown = true

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.notifications_title)
            .setMessage(R.string.notifications_message)
            .setPositiveButton(R.string.notifications_continue) { _, _ ->
                requestNotificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton(R.string.notifications_later, null)
            .show()
    }

    private fun updatePlaybackUi() {
        val isPlaying = mediaController?.isPlaying == true
        // Requested but not yet playing, such as while buffering or waiting for the controller,
        // shows the same subtitle as playing.
        val isPlaybackStarting = playbackRequested && !isPlaying

        // The button stays disabled until a controller exists.
        binding.playPauseButton.isEnabled = mediaController != null
        binding.playPauseButton.text = getString(if (isPlaying) R.string.pause_live else R.string.play_live)

        // Only overwrite the subtitle while it still shows a status text, not a track name
        val currentText = binding.playerSubtitle.text
        if (currentText.isNullOrBlank() ||
            currentText == getString(R.string.live_status) ||
            currentText == getString(R.string.player_subtitle)) {
            // Example: after a poll set the subtitle to a track name, pausing leaves that name in
            // place instead of switching to the live status text.
            binding.playerSubtitle.text = getString(
                if (isPlaying || isPlaybackStarting) R.string.player_subtitle else R.string.live_status
            )
        }
    }

    private fun hasNotificationPermission(): Boolean {
        // Below Android 13, notifications need no runtime grant, so the check always passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Offers a route to the settings screen, because once the permission is denied the system may
     * stop showing its own prompt.
     */
    private fun showNotificationsDeniedDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.notifications_denied_title)
            .setMessage(R.string.notifications_denied_message)
            .setPositiveButton(R.string.notifications_settings) { _, _ ->
                openNotificationSettings()
            }
            .setNegativeButton(R.string.notifications_later, null)
            .show()
    }

    private fun openNotificationSettings() {
        // From API 26 on, the app's notification settings page opens directly; older versions fall
        // back to the app details screen.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:$packageName")
            }
        }
        startActivity(intent)
    }

    private fun startMetadataPolling() {
        // Called from both onPageCommitVisible and onPageFinished; removing pending copies first
        // keeps a single poll loop, and post runs the first poll immediately rather than after 15
        // s.
        binding.webView.removeCallbacks(metadataPollRunnable)
        binding.webView.post(metadataPollRunnable)
    }

    private fun pollNowPlayingMetadata() {
        binding.webView.evaluateJavascript(NOW_PLAYING_SCRIPT) { valueJson ->
            // The script result arrives as a quoted, escaped JSON string
            val raw = valueJson?.removePrefix("\"")?.removeSuffix("\"")
                ?.replace("\\\\", "\\")
                ?.replace("\\\"", "\"")
                ?.trim()
                .orEmpty()

            // The WebView reports an undefined or null script result as the text null, so that
            // case and an empty result skip this poll.
            if (raw.isBlank() || raw == "null") return@evaluateJavascript

            // runCatching swallows a JSON parse error, so a malformed result only skips this poll.
            runCatching {
                val json = JSONObject(raw)
                val song = json.optString("song").trim()
                val artist = json.optString("artist").trim()
                val trackTitle = json.optString("trackTitle").trim()

                // Preference order: artist plus title, then title alone, then the combined song
                // field. Example: artist "A" with trackTitle "B" gives "A - B"; both empty with
                // song "C" gives "C".
                val nowPlaying = when {
                    artist.isNotBlank() && trackTitle.isNotBlank() -> "$artist - $trackTitle"
                    trackTitle.isNotBlank() -> trackTitle
                    song.isNotBlank() -> song
                    else -> ""
                }

                // Placeholder texts and repeats are dropped, so the subtitle and the service
                // change only on a real new track.
                if (!isUsableNowPlaying(nowPlaying) || nowPlaying == lastReportedNowPlaying) {
                    return@runCatching
                }

                lastReportedNowPlaying = nowPlaying
                binding.playerSubtitle.text = nowPlaying
                // The track text is sent as the title and the app's fixed player title as the
                // subtitle.
                pushNowPlayingToService(nowPlaying, getString(R.string.player_title))
            }
        }
    }

    private fun isUsableNowPlaying(value: String): Boolean {
        if (value.isBlank()) return false
        // Lowercasing with the root locale makes the comparison case-insensitive regardless of
        // device language, so "Loading..." matches as well.
        val normalized = value.lowercase(Locale.ROOT)
        return normalized != "chargement ..."
            && normalized != "chargement..."
            && normalized != "loading..."
            && normalized != "louange radio 974"
    }

    private fun pushNowPlayingToService(title: String, subtitle: String) {
        // Metadata goes to the service by intent rather than through the controller, so it is
        // delivered whether or not the controller is connected.
        val intent = Intent(this, RadioPlaybackService::class.java).apply {
            action = RadioPlaybackService.ACTION_UPDATE_METADATA
            putExtra(RadioPlaybackService.EXTRA_TITLE, title)
            putExtra(RadioPlaybackService.EXTRA_SUBTITLE, subtitle)
        }
        startService(intent)
    }

    private fun setupWebView() = with(binding.webView) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Lets page media start without a tap; the injected script still stops any web media that
        // does start.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.loadsImagesAutomatically = true
        settings.allowContentAccess = true
        settings.setSupportZoom(false)
        settings.displayZoomControls = false
        settings.builtInZoomControls = false
        overScrollMode = View.OVER_SCROLL_NEVER
        // Algorithmic darkening is enabled only where the installed WebView supports the feature.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
        }
        // Exposes togglePlayback and stopPlayback to page JavaScript as window.NativePlayerBridge,
        // which the injected script calls.
        addJavascriptInterface(NativePlayerBridge(), "NativePlayerBridge")
        webChromeClient = WebChromeClient()
        webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUrl(request.url)
            }

            // Both callbacks run the same steps. The splash guard, the script's own early return
            // and the poll reset make repeats harmless, so whichever fires first takes effect.
            override fun onPageCommitVisible(view: WebView, url: String) {
                dismissSplash()
                applyEmbeddedPlayerTweaks()
                applyNativePlaybackStateToWebView()
                startMetadataPolling()
            }

            override fun onPageFinished(view: WebView, url: String) {
                dismissSplash()
                applyEmbeddedPlayerTweaks()
                applyNativePlaybackStateToWebView()
                startMetadataPolling()
            }
        }
    }

    // Hides the web audio player and routes its controls to the native player
    private fun applyEmbeddedPlayerTweaks() {
        // The script returns early when its style element already exists, so running it on every
        // page callback injects it once per document.
        binding.webView.evaluateJavascript(EMBEDDED_PLAYER_TWEAKS_SCRIPT, null)
    }

    /**
     * The page function exists only after the tweaks script has run; the guard makes this a no-op
     * before then, for example when the controller reports before the page loads.
     */
    private fun applyNativePlaybackStateToWebView() {
        val isPlaying = mediaController?.isPlaying == true
        binding.webView.evaluateJavascript(
            "window.__lrApplyNativeState && window.__lrApplyNativeState(${if (isPlaying) "true" else "false"});",
            null
        )
    }

    private fun dismissSplash() {
        if (splashDismissed) return
        val elapsed = SystemClock.elapsedRealtime() - splashShownAtMs
        // Keep the splash visible for at least the minimum duration
        if (elapsed < SPLASH_MIN_SHOW_MS) {
            binding.webView.removeCallbacks(splashTimeout)
            // Example: called 2000 ms after onCreate, the shared timeout is rescheduled to fire in
            // 3200 ms, reaching the 5200 ms minimum; this replaces the 8500 ms fallback.
            binding.webView.postDelayed(splashTimeout, SPLASH_MIN_SHOW_MS - elapsed)
            return
        }
        splashDismissed = true
        binding.webView.removeCallbacks(splashTimeout)
        // The WebView is made visible before the fade, so it shows through as the splash fades
        // out.
        binding.webView.visibility = View.VISIBLE
        binding.splashContainer.animate()
            .alpha(0f)
            .setDuration(350L)
            .withEndAction {
                // Set to GONE only after the 350 ms fade ends, so the splash stops taking space
                // and touches once it is invisible.
                binding.progressBar.visibility = View.GONE
                binding.splashContainer.visibility = View.GONE
            }
            .start()
    }

    /**
     * Returns true when the link is handed to another app (or dropped when no app opens it), false
     * to let the WebView load it.
     * Internal http(s) pages stay in the WebView, except the site root and /index.php, which open
     * externally. Any other network URL, plus the listed schemes, goes to ACTION_VIEW; everything
     * else stays in the WebView.
     */
    private fun handleUrl(uri: Uri): Boolean {
        // Lowercased so that schemes and hosts match regardless of their case.
        val scheme = uri.scheme?.lowercase(Locale.ROOT).orEmpty()
        val host = uri.host?.lowercase(Locale.ROOT).orEmpty()

        return when {
            (scheme == "http" || scheme == "https") && isInternalHost(host) -> {
                // Example: an internal https URL with an empty path counts as "/" and goes to
                // another app, while any deeper path loads in the WebView.
                if (shouldOpenInBrowser(uri)) {
                    openInAnotherApp(uri)
                    true
                } else {
                    false
                }
            }

            // Non-internal http(s) URLs also land here through isNetworkUrl, so external sites
            // never load inside the WebView.
            scheme == "mailto" || scheme == "tel" || scheme == "sms" ||
                scheme == "smsto" || scheme == "geo" || scheme == "intent" ||
                scheme == "market" || URLUtil.isNetworkUrl(uri.toString()) -> {
                openInAnotherApp(uri)
                true
            }

            else -> false
        }
    }

    private fun openInAnotherApp(uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // No installed app opens this link; it is dropped and the page stays.
        }
    }

    private fun isInternalHost(host: String): Boolean {
        // Matches the exact domain or any subdomain; the leading dot stops a different domain that
        // merely ends with the same letters from matching.
        return host == "radio-site.example" || host.endsWith(".radio-site.example")
    }

    private fun shouldOpenInBrowser(uri: Uri): Boolean {
        // A missing or blank path counts as the root.
        val path = uri.path.orEmpty().ifBlank { "/" }
        return path == "/" || path.equals("/index.php", ignoreCase = true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreate so the page history survives recreation.
        binding.webView.saveState(outState)
    }

    override fun onDestroy() {
        // Pending runnables are removed before the WebView is destroyed, so none of them run
        // against it afterwards.
        binding.batteryHintContainer.removeCallbacks(hideBatteryHintRunnable)
        binding.webView.removeCallbacks(splashTimeout)
        binding.webView.removeCallbacks(metadataPollRunnable)
        binding.webView.stopLoading()
        binding.webView.destroy()
        mediaController?.removeListener(playerListener)
        // releaseFuture releases a connected controller or cancels a connection that is still
        // pending.
        controllerFuture?.let(MediaController::releaseFuture)
        mediaController = null
        controllerFuture = null
        super.onDestroy()
    }

    /**
     * Initialized at construction like the other fields, then overwritten in onCreate.
     */
    private var splashShownAtMs = 0L
    /**
     * Serves both as the fallback timeout and as the delayed retry that dismissSplash schedules
     * before the minimum is reached; removeCallbacks on this single instance cancels either one.
     */
    private val splashTimeout = Runnable { dismissSplash() }

    /**
     * JavaScript interface methods run on a WebView background thread, so each one hops to the UI
     * thread before touching the controller or views.
     */
    private inner class NativePlayerBridge {
        @JavascriptInterface
        fun togglePlayback() {
            runOnUiThread {
                togglePlaybackFromWeb()
            }
        }

        @JavascriptInterface
        fun stopPlayback() {
            runOnUiThread {
                pausePlayback()
            }
        }
    }

    companion object {
        private const val PLAYER_URL = "https://radio-site.example/lecteur-app/"
        /**
         * Together with SPLASH_TIMEOUT_MS, this keeps the splash visible for between 5.2 s and
         * about 8.5 s.
         */
        private const val SPLASH_MIN_SHOW_MS = 5200L
        private const val SPLASH_TIMEOUT_MS = 8500L
        private const val BATTERY_HINT_DURATION_MS = 20000L
        private const val METADATA_POLL_INTERVAL_MS = 15000L
        /**
         * Adds CSS that hides the page's audio and volume controls. Then, once per window, it
         * forces the page's stored autoplay intent off and replaces HTMLMediaElement.play with a
         * version that stops all media. It also routes stopRadio and the playToggle button to
         * NativePlayerBridge and installs window.__lrApplyNativeState to sync the page UI. A
         * MutationObserver reapplies the binding and the stop whenever nodes or src attributes
         * change.
         */
        private const val EMBEDDED_PLAYER_TWEAKS_SCRIPT = """
            (function() {
                if (document.getElementById('lr-native-android-style')) return true;
                const style = document.createElement('style');
                style.id = 'lr-native-android-style';
                style.textContent = `
                    audio {
                        display: none !important;
                    }
                    .volume-container {
                        display: none !important;
                    }
                    .player-hero {
                        margin-bottom: 0 !important;
                    }
                    .track-info {
                        padding-bottom: 10px !important;
                    }
                `;
                document.head.appendChild(style);
                if (!window.__lrNativeBridgeHooked) {
                    window.__lrNativeBridgeHooked = true;
                    const disableEmbeddedAutoplayState = function() {
                        try {
                            localStorage.setItem('lr_player_should_play', '0');
                            sessionStorage.setItem('lr_player_manual_stop', '1');
                        } catch (error) {
                            console.log(error);
                        }
                    };
                    const stopEmbeddedAudio = function() {
                        document.querySelectorAll('audio, video').forEach(function(mediaEl) {
                            try {
                                mediaEl.pause();
                                mediaEl.removeAttribute('src');
                                mediaEl.load();
                            } catch (error) {
                                console.log(error);
                            }
                        });
                    };
                    disableEmbeddedAutoplayState();
                    if (typeof window.saveIntent === 'function') {
                        window.saveIntent = function() {
                            disableEmbeddedAutoplayState();
                        };
                    }
                    if (typeof window.saveManualStop === 'function') {
                        window.saveManualStop = function() {
                            disableEmbeddedAutoplayState();
                        };
                    }
                    if (typeof window.getIntent === 'function') {
                        window.getIntent = function() {
                            return false;
                        };
                    }
                    if (typeof window.getManualStop === 'function') {
                        window.getManualStop = function() {
                            return true;
                        };
                    }
                    const originalPlay = window.HTMLMediaElement && window.HTMLMediaElement.prototype.play;
                    if (originalPlay && !window.__lrOriginalMediaPlay) {
                        window.__lrOriginalMediaPlay = originalPlay;
                        window.HTMLMediaElement.prototype.play = function() {
                            stopEmbeddedAudio();
                            return Promise.resolve();
                        };
                    }
                    window.stopRadio = function() {
                        stopEmbeddedAudio();
                        if (typeof setPlayingUi === 'function') {
                            setPlayingUi(false);
                        }
                        if (window.NativePlayerBridge && window.NativePlayerBridge.stopPlayback) {
                            window.NativePlayerBridge.stopPlayback();
                        }
                    };
                    const bindNativeToggle = function() {
                        const playBtn = document.getElementById('playToggle');
                        if (!playBtn || playBtn.dataset.lrNativeBound === 'true') {
                            return;
                        }
                        playBtn.dataset.lrNativeBound = 'true';
                        playBtn.addEventListener('click', function(event) {
                            event.preventDefault();
                            event.stopImmediatePropagation();
                            stopEmbeddedAudio();
                            if (window.NativePlayerBridge && window.NativePlayerBridge.togglePlayback) {
                                window.NativePlayerBridge.togglePlayback();
                            }
                        }, true);
                    };
                    bindNativeToggle();
                    stopEmbeddedAudio();
                    const observer = new MutationObserver(function() {
                        bindNativeToggle();
                        disableEmbeddedAutoplayState();
                        stopEmbeddedAudio();
                    });
                    observer.observe(document.body || document.documentElement, {
                        childList: true,
                        subtree: true,
                        attributes: true,
                        attributeFilter: ['src']
                    });
                    window.__lrApplyNativeState = function(isPlaying) {
                        try {
                            disableEmbeddedAutoplayState();
                            if (typeof setPlayingUi === 'function') {
                                setPlayingUi(!!isPlaying);
                            }
                            stopEmbeddedAudio();
                        } catch (error) {
                            console.log(error);
                        }
                    };
                }
                return true;
            })();
        """
        /**
         * Returns song, artist and title text as a JSON string; missing elements become empty
         * strings, so the Kotlin side always receives all three keys.
         */
        private const val NOW_PLAYING_SCRIPT = """
            (function() {
                const song = (document.getElementById('songTitle')?.innerText || document.querySelector('.cc_streaminfo[data-type="song"]')?.innerText || '').trim();
                const artist = (document.querySelector('.cc_streaminfo[data-type="trackartist"]')?.innerText || '').trim();
                const trackTitle = (document.querySelector('.cc_streaminfo[data-type="tracktitle"]')?.innerText || '').trim();
                return JSON.stringify({ song: song, artist: artist, trackTitle: trackTitle });
            })();
        """
    }
}
