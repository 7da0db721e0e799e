/*
 * Hosts the Flutter UI and connects it to native code over two method channels. Dart calls arrive
 * on "MessageChannel" and either clear notifications or set the app badge. A second channel
 * carries calls the other way, telling Dart which quick action opened the app. On API 25 and
 * later, configureFlutterEngine publishes two launcher shortcuts whose intents carry type "1" or
 * "2". That type, read from the launch intent or from a later one in onNewIntent, becomes a
 * "3DTouch" call with argument 1 or 2, sent about 100 ms later.
 */
package com.evnolin.helloboss

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Handler
import app.permissions.PermissionHandler
import badge.BadgeHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    private val channelName = "com.evnolin.helloboss/sendMsgToFlutter"
    /**
     * Receives every call from the "MessageChannel" channel registered in configureFlutterEngine
     * and answers through result according to the method name.
     */
    private fun handleMethodCall(activity: MainActivity, methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "msg#clearAllLocalNotifications" -> {
                val notificationManager =
                        activity.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Removes the notifications this app has posted, then replies true.
                notificationManager.cancelAll()
                result.success(true)
            }
            "msg#setBadgeNumber" -> {
                // A missing or null "number" argument ends the branch here, before the badge call
                // and before any reply is sent.
                val badgeCount = methodCall.argument<Int?>("number") ?: return
                BadgeHelper.setBadgeNumber(activity.applicationContext, badgeCount)
                result.success("success")
            }
            else -> {
                // Any method name not matched above gets an error reply.
                result.error("error_code", "error_message", null)
            }
        }
    }

    /**
     * Assigned in configureFlutterEngine; each quick-action sender below reads it, so those
     * senders must only run after that assignment.
     */
    lateinit var sendMsgToFlutterChannel: MethodChannel
    private fun sendFirstQuickAction(activity: MainActivity) {
        activity.sendMsgToFlutterChannel.invokeMethod("3DTouch", 1)
    }

    private fun sendSecondQuickAction(activity: MainActivity) {
        activity.sendMsgToFlutterChannel.invokeMethod("3DTouch", 2)
    }

    private fun sendFirstQuickActionOnNewIntent(activity: MainActivity) {
        activity.sendMsgToFlutterChannel.invokeMethod("3DTouch", 1)
    }

    private fun sendSecondQuickActionOnNewIntent(activity: MainActivity) {
        activity.sendMsgToFlutterChannel.invokeMethod("3DTouch", 2)
    }

    @TargetApi(android.os.Build.VERSION_CODES.N_MR1)
    fun addDynamicShortcuts() {
        val shortcutManager = getSystemService(ShortcutManager::class.java)
        val shortcuts = ArrayList<ShortcutInfo>(2)

        // The type "1" or "2" set here is what configureFlutterEngine and onNewIntent compare
        // later to pick which quick action to report.
        var quickActionIntent = Intent(this, MainActivity::class.java)
        quickActionIntent.setAction(Intent.ACTION_VIEW);
        quickActionIntent.setType("1")
        var quickActionShortcut: ShortcutInfo? = ShortcutInfo.Builder(this, "1")
                .setShortLabel(resources.getString(R.string.corp_search))
                .setIcon(Icon.createWithResource(this, R.mipmap.quick_action_corp_search))
                .setIntent(quickActionIntent)
                .build()
        shortcuts.add(quickActionShortcut!!)

        quickActionIntent = Intent(this, MainActivity::class.java)
        quickActionIntent.setAction(Intent.ACTION_VIEW);
        quickActionIntent.setType("2")
        quickActionShortcut = ShortcutInfo.Builder(this, "2")
                .setShortLabel(resources.getString(R.string.qr_scan))
                .setIcon(Icon.createWithResource(this, R.mipmap.quick_action_qr_scan))
                .setIntent(quickActionIntent)
                .build()
        shortcuts.add(quickActionShortcut)

        // Replaces the app's whole dynamic shortcut list with these two entries.
        shortcutManager!!.dynamicShortcuts = shortcuts
    }


    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        PermissionHandler.configureChannel(flutterEngine, this)

        sendMsgToFlutterChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "MessageChannel").setMethodCallHandler { methodCall, result ->
            handleMethodCall(this, methodCall, result)
        }

        /// Quick action
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            // Shortcuts are republished on each engine configuration, before the launch intent's
            // type is checked.
            addDynamicShortcuts()
            try {
                if ("1" == intent.type) {
                    // Handler() binds to the current thread's looper, so the send runs there about
                    // 100 ms later; type "1" maps to argument 1 and "2" to argument 2.
                    Handler().postDelayed({ sendFirstQuickAction(this) }, 100);
                } else if ("2" == intent.type) {
                    Handler().postDelayed({ sendSecondQuickAction(this) },100);
                }
            } catch (e: Exception) {
            }
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the original launch
        // intent.
        setIntent(intent);
        if ("1" == intent.type) {
            Handler().postDelayed({ sendFirstQuickActionOnNewIntent(this) }, 100);
        } else if ("2" == intent.type) {
            Handler().postDelayed({ sendSecondQuickActionOnNewIntent(this) }, 100);
        }
    }
}
