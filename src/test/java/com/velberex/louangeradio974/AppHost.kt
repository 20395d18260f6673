/*
 * Plays the Android system's part in Robolectric tests: one AppHost builds and creates
 * RadioPlaybackService, registers the service's binder so that MainActivity's bind reaches it, and
 * records each media item the service's player moves to. start() must run before activity,
 * webView, view, tap or callBridge are used, since they read activityController. Actions that can
 * post work end in idle(), which runs the main looper and passes each intent given to startService
 * to onStartCommand. Robolectric only records started services and does not run them. close()
 * tears down the activity first, if it was started, and then the service.
 */
package com.velberex.louangeradio974

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import org.chromium.support_lib_glue.ShadowSystemWebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The tests expect this to be the first URL the activity loads, and they pass it to onPageFinished
 * as the page that finished.
 */
const val PLAYER_URL = "https://radio-site.example/lecteur-app/"

/**
 * Does the system's part for the app under Robolectric: builds the real RadioPlaybackService,
 * binds it for MainActivity's MediaController, and hands each started intent to its
 * onStartCommand.
 */
class AppHost : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    private val serviceController = Robolectric.buildService(RadioPlaybackService::class.java).create()
    val service: RadioPlaybackService = serviceController.get()
    /**
     * Asks the service for its session with a test-only controller info, so the tests drive the
     * session's own player; the !! makes setup fail at once if onGetSession returns null.
     */
    val player: Player = service.onGetSession(
        MediaSession.ControllerInfo.createTestOnlyControllerInfo("test", 0, 0, 0, 0, false, Bundle.EMPTY),
    )!!.player
    /** Each item the service's player is loaded with, in order. */
    val loadedItems = mutableListOf<MediaItem>()
    lateinit var activityController: ActivityController<MainActivity>
    val activity: MainActivity get() = activityController.get()
    val webView: ShadowSystemWebView get() = Shadow.extract(view<WebView>(R.id.webView))

    init {
        // Without this mapping, Robolectric has no binder to return from bindService for the
        // service's component, and the activity's controller could not connect.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RadioPlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Null transitions are skipped. Tests use the size of loadedItems to tell whether
                // a play request loaded the live item again.
                mediaItem?.let(loadedItems::add)
            }
        })
    }

    fun start() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // those steps posted.
        activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Calls the page's NativePlayerBridge as the page's script would. */
    fun callBridge(method: String) {
        val bridge = webView.getJavascriptInterface("NativePlayerBridge")
        // The bridge method is found by name with no parameter types, so only no-argument bridge
        // methods can be called this way.
        bridge.javaClass.getMethod(method).apply { isAccessible = true }.invoke(bridge)
    }

    /** Starts the service with an action, with title and subtitle extras where given. */
    fun command(action: String, title: String? = null, subtitle: String? = null) {
        app.startService(
            Intent(app, RadioPlaybackService::class.java).setAction(action)
                .putExtra(RadioPlaybackService.EXTRA_TITLE, title)
                .putExtra(RadioPlaybackService.EXTRA_SUBTITLE, subtitle),
        )
        idle()
    }

    fun latestDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    /** Runs the main looper, and hands the services started meanwhile to the service. */
    fun idle(time: Duration = Duration.ZERO) {
        val looper = shadowOf(Looper.getMainLooper())
        // Each of the 20 passes moves the clock on by a twentieth of time, so 20 s runs as twenty
        // 1 s steps and delayed work runs when it falls due. The inner loop drains started
        // services, and their work can post more for the next pass.
        repeat(20) {
            looper.idleFor(time.dividedBy(20))
            Thread.sleep(5)
            looper.idle()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                // Every intent goes to the same service instance the tests inspect, with flags 0
                // and startId 1.
                service.onStartCommand(intent, 0, 1)
            }
        }
    }

    override fun close() {
        // The check covers tests that never call start(), such as service-only ones; the final
        // idle runs work posted during teardown.
        if (::activityController.isInitialized) activityController.pause().stop().destroy()
        serviceController.destroy()
        idle()
    }
}
