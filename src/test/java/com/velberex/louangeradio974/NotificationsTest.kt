/*
 * Checks how MainActivity asks for notification permission, through AppHost. Neither test grants
 * POST_NOTIFICATIONS, so the first play tap shows an explanation dialog instead of playing. The
 * first test follows the positive button to the permission request, answers it with a refusal, and
 * expects the next dialog to open the app's notification settings. The second test takes the
 * negative button and expects nothing to be requested, started or loaded. It then expects a second
 * tap to request the permission without showing another dialog.
 */
package com.velberex.louangeradio974

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Asking for notifications (Android 13 and later) before playing. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Test
    fun firstTapExplainsThenContinueAsksAndRefusalOffersNotificationSettings() = AppHost().use { host ->
        host.start()
        host.tap(R.id.playPauseButton)
        val explanation = host.latestDialog()
        // Matching the message text ties this dialog to the notifications explanation.
        assertEquals(
            host.app.getString(R.string.notifications_message),
            explanation.findViewById<TextView>(android.R.id.message)!!.text,
        )
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
        val request = shadowOf(host.activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())

        // The system's part: the user refuses.
        shadowOf(host.activity).clearNextStartedActivities()
        // Robolectric never answers a permission request, so the refusal is passed back by hand
        // with the activity's own request code and permissions. Started activities were cleared
        // just above, so the settings intent checked below can only come from the refusal dialog.
        host.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
        )
        host.idle()
        host.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
        val settings = shadowOf(host.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(host.app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun laterStartsNothingAndTheNextTapAsksAtOnce() = AppHost().use { host ->
        host.start()
        host.tap(R.id.playPauseButton)
        host.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        host.idle()
        assertNull(shadowOf(host.activity).lastRequestedPermission)
        assertNull(shadowOf(host.activity).nextStartedActivity)
        assertTrue(host.loadedItems.isEmpty())

        // The count is taken before the second tap, so the equality below shows that this tap
        // opened no new dialog.
        val dialogsShown = ShadowDialog.getShownDialogs().size
        host.tap(R.id.playPauseButton)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host.activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size)
    }
}
