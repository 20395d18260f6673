package com.velberex.louangeradio974

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.media3.session.MediaSessionService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * Does the system's part for the app under Robolectric: builds the real RadioPlaybackService,
 * binds it for MainActivity's MediaController, and hands each started intent to its
 * onStartCommand.
 */
class AppHost : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    private val serviceController = Robolectric.buildService(RadioPlaybackService::class.java).create()
    val service: RadioPlaybackService = serviceController.get()
    lateinit var activityController: ActivityController<MainActivity>
    val activity get() = activityController.get()
    val webView get() = shadowOf(view<WebView>(R.id.webView)) as ShadowWebView

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    init {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RadioPlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
    }

    fun start(): AppHost {
        activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return this
    }

    /** Runs the main looper, and hands the services started meanwhile to the service. */
    fun idle(time: Duration = Duration.ZERO) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(20) {
            looper.idleFor(time.dividedBy(20))
            Thread.sleep(5)
            looper.idle()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                service.onStartCommand(intent, 0, 1)
            }
        }
    }

    override fun close() {
        if (::activityController.isInitialized) activityController.pause().stop().destroy()
        serviceController.destroy()
        idle()
    }
}
