/*
 * Robolectric tests for MainActivity, plus helpers that other tests share: launcherIntent and
 * launch start it as the launcher or a quick action would, and dart exposes the engine's
 * messenger. Tests send method calls in as Dart through callFromDart and read what the activity
 * sends back out in sent, using the main looper's clock for delayed sends. They cover channel
 * registration, clearing notifications, the badge count, the two dynamic shortcuts, and how
 * quick-action types on a start or a new intent reach Dart.
 */
package com.evnolin.helloboss

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ShortcutManager
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The launcher's intent for the app, with the quick action's type. */
fun launcherIntent(type: String? = null): Intent {
    val app = RuntimeEnvironment.getApplication()
    // setType(null) leaves a plain launcher start; a type marks a quick action, just as the
    // shortcuts' intents carry their id there.
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setType(type)
}

/** Starts MainActivity from its launcher entry, as Android does. */
fun launch(type: String? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, launcherIntent(type)).setup()

/** The stand-in messenger through which the Dart side reaches the activity. */
val MainActivity.dart: BinaryMessenger get() = flutterEngine!!.dartExecutor.binaryMessenger

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val quickActions = "com.evnolin.helloboss/sendMsgToFlutter"

    /**
     * Advances the main looper's clock, running the tasks posted to fall due within it.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun startFromLauncherRegistersTheDartChannels() {
        val activity = launch().get()
        assertEquals(setOf("com.evnolin.helloboss/permission", "MessageChannel"), activity.dart.handlers.keys)
    }

    @Test
    fun clearAllLocalNotificationsCancelsEachPosted() {
        val activity = launch().get()
        val notifications = activity.getSystemService(NotificationManager::class.java)!!
        notifications.notify(1, Notification.Builder(activity, "c").setSmallIcon(R.mipmap.quick_action_qr_scan).build())
        // The clear call answers true and leaves no posted notification.
        val reply = activity.dart.callFromDart("MessageChannel", "msg#clearAllLocalNotifications")
        assertEquals(true, reply.value)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun setBadgeNumberBroadcastsTheCountToTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        // Gives the badge library a home launcher and a resolvable badge intent to work with
        // before the activity starts.
        val home = ComponentName("launcher", "launcher.Home")
        packages.addActivityIfNotPresent(home)
        packages.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        val badge = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        packages.addResolveInfoForIntent(badge, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "launcher.Badge" }
        })
        val activity = launch().get()

        val reply = activity.dart.callFromDart("MessageChannel", "msg#setBadgeNumber", mapOf("number" to 5))
        assertEquals("success", reply.value)
        // The last badge broadcast carries 5 under badge_count.
        assertEquals(5, shadowOf(app).broadcastIntents.last { it.action == badge.action }.getIntExtra("badge_count", -1))

        val withoutNumber = activity.dart.callFromDart("MessageChannel", "msg#setBadgeNumber", mapOf<String, Int>())
        // Without number there is no reply and no second broadcast.
        assertNull(withoutNumber.kind)
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == badge.action })
    }

    @Test
    fun unknownMessageGetsTheGenericError() {
        val reply = launch().get().dart.callFromDart("MessageChannel", "msg#other")
        assertEquals("error", reply.kind)
        // The handler answers with a fixed code and message and no details.
        assertEquals(listOf("error_code", "error_message", null), reply.value)
    }

    @Test
    fun startPublishesTheTwoQuickActions() {
        val activity = launch().get()
        // Sorted by id so the checks do not depend on listing order.
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.sortedBy { it.id }
        assertEquals(listOf("1", "2"), shortcuts.map { it.id })
        assertEquals(listOf(activity.getString(R.string.corp_search), activity.getString(R.string.qr_scan)),
            shortcuts.map { it.shortLabel })
        assertEquals(listOf(R.mipmap.quick_action_corp_search, R.mipmap.quick_action_qr_scan),
            shortcuts.map { it.icon!!.resId })
        for (shortcut in shortcuts) {
            assertEquals(Intent.ACTION_VIEW, shortcut.intent!!.action)
            // The shortcut's intent type is its id, the same type launcherIntent sets for a
            // quick-action start.
            assertEquals(shortcut.id, shortcut.intent!!.type)
            assertEquals(ComponentName(activity, MainActivity::class.java), shortcut.intent!!.component)
        }
    }

    @Test
    fun startFromAQuickActionSendsIt100msLater() {
        for (type in listOf("1", "2")) {
            // create() leaves the clock where onCreate posted the send
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent(type)).create().get()
            // Nothing is sent at 99 ms; at 100 ms a single 3DTouch call carries the type as an
            // Int.
            idleFor(99)
            assertTrue(activity.dart.sent.isEmpty())
            idleFor(1)
            assertEquals(listOf(Triple(quickActions, "3DTouch", type.toInt())), activity.dart.sent)
        }
        // Type 3 is no quick action, so nothing is sent even after 200 ms.
        val other = launch("3").get()
        idleFor(200)
        assertTrue(other.dart.sent.isEmpty())
    }

    @Test
    fun newIntentFromAQuickActionSendsItAndBecomesTheIntent() {
        val controller = launch()
        val activity = controller.get()
        for (type in listOf("2", "1", "3")) {
            val intent = Intent(activity, MainActivity::class.java).setType(type)
            controller.newIntent(intent)
            assertSame(intent, activity.intent)
        }
        // Types 2 and 1 are sent in arrival order once 100 ms pass, while type 3 sends nothing.
        idleFor(100)
        assertEquals(listOf(2, 1), activity.dart.sent.map { it.third })
    }
}
