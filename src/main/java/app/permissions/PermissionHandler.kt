/*
 * Lets the Flutter side check permission state and open settings screens through a MethodChannel.
 * configureChannel must run first, because it stores the activity in applicationContext, which
 * every other method uses, and it registers onMethodCall as the handler. onMethodCall dispatches
 * by method name. The settings openers each start an intent and, if starting it throws, hand off
 * to the next screen in a fixed chain that ends at the app details page. checkPermissions turns
 * the Dart keys into Android permissions and replies whether any of them counts as denied.
 */
package app.permissions

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evnolin.helloboss.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object PermissionHandler {

    /**
     * Reading this before configureChannel has set it throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: MainActivity

    /**
     * An empty list gives true. With useRationale a permission passes when its rationale should be
     * shown; otherwise when it appears among the package's requested permissions and is granted.
     */
    private fun hasPermissions(permissions: List<String>, useRationale: Boolean): Boolean {
        // The loop stops at the first permission that does not pass, so the order only affects how
        // much work is done.
        for (permission in permissions) {
            var permissionGranted = false
            if (useRationale) {
                // In this mode a permission passes only when the platform says a rationale should
                // be shown, which is a different question from whether it is granted.
                permissionGranted = ActivityCompat.shouldShowRequestPermissionRationale(applicationContext, permission)
            } else {
                val packageInfo: PackageInfo
                val pm: PackageManager = applicationContext.packageManager
                try {
                    // GET_PERMISSIONS makes requestedPermissions hold the permissions declared in
                    // this app's manifest.
                    packageInfo = pm.getPackageInfo(applicationContext.packageName, PackageManager.GET_PERMISSIONS)
                    val permissionName = packageInfo.requestedPermissions
                    // If requestedPermissions is null, permissionGranted stays false and the
                    // permission fails.
                    if (permissionName != null) {
                        // A permission the manifest does not declare counts as not granted here,
                        // whatever the runtime check would say.
                        permissionGranted = permissionName.contains(permission) &&
                            ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // When this package cannot be found, the runtime grant state alone decides.
                    permissionGranted =
                        ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
                }
            }
            if (!permissionGranted) {
                return false
            }
        }
        return true
    }


    private fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // The method names must match the strings the Dart side sends on this channel.
        when (methodCall.method) {
            "openPermissionSetting" -> {
                // This starts the settings chain at its first vendor screen and moves down the
                // chain on each failure.
                this.openMiuiPermissionSettings()
            }

            "openNotifySetting" -> {
                this.openNotificationSettings()
            }

            "checkPermissionsIsDenied" -> {
                this.checkPermissions(methodCall, result)
            }

            else -> {
                // Any name not listed here gets notImplemented.
                result.notImplemented()
            }
        }
    }

    private fun openAppSettings() {
        val intent = Intent()
        // NEW_TASK lets the settings screen start as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The package URI picks this app's own details page.
        val uri: Uri = Uri.fromParts("package", applicationContext.packageName, null)
        intent.data = uri
        // This is the last step of every fallback chain and catches nothing, so a failure here
        // reaches the caller.
        applicationContext.startActivity(intent)
    }

    private fun openHuaweiPermissionSettings() {
        try {
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // An explicit component: if it is missing on the device, startActivity throws and the
            // catch falls back to the app details page.
            intent.component = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )
            applicationContext.startActivity(intent)
        } catch (e2: Exception) {
            e2.printStackTrace()
            this.openAppSettings()
        }
    }

    private fun openMeizuPermissionSettings() {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The vendor screen receives the app's package name as an extra.
        intent.putExtra("packageName", applicationContext.packageName)
        try {
            applicationContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure this goes to the next screen in the chain, not straight to the app
            // details page.
            this.openHuaweiPermissionSettings()
        }
    }

    private fun openMiuiPermissionSettings() {
        val appName = "com.miui.permcenter.permissions.PermissionsEditorActivity"
        val extraPackageName = "extra_pkgname"
        // The action and an explicit component together target one permission editor, and
        // extra_pkgname tells it which app to show.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        val packageName = "com.miui.securitycenter"
        val componentName = ComponentName(packageName, appName)
        intent.setComponent(componentName)
        intent.putExtra(extraPackageName, applicationContext.packageName)
        try {
            applicationContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure this goes to the next screen in the chain.
            this.openMeizuPermissionSettings()
        }
    }

    fun checkPermissions(methodCall: MethodCall, result: MethodChannel.Result) {
        // The arguments are a list of keys, and each contains check compares them by equality with
        // the values PermissionKeys returns.
        val arguments = methodCall.arguments<List<Any>?>()
        if (arguments == null) return
        val avPermissions: MutableList<String> = ArrayList()
        if (arguments.contains(PermissionKeys.audioKey())) {
            avPermissions.add(android.Manifest.permission.RECORD_AUDIO)
        }
        if (arguments.contains(PermissionKeys.cameraKey())) {
            avPermissions.add(android.Manifest.permission.CAMERA)
        }
        // One storage key expands to two permissions, and both must pass.
        if (arguments.contains(PermissionKeys.storageKey())) {
            // API 32 and below check the legacy storage pair; higher levels check the media
            // permissions.
            if (Build.VERSION.SDK_INT <= 32) {
                avPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                avPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                avPermissions.add(android.Manifest.permission.READ_MEDIA_IMAGES)
                avPermissions.add(android.Manifest.permission.READ_MEDIA_VIDEO)
            }
        }
        if (arguments.contains(PermissionKeys.locationKey())) {
            avPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Notifications use the notification-enabled switch rather than a runtime permission, and
        // when the key is absent they count as granted.
        val notificationGranted =
            if (arguments.contains(PermissionKeys.notificationsKey())) NotificationManagerCompat.from(applicationContext).areNotificationsEnabled() else true
        // -100 among the arguments switches to the rationale check
        result.success(!notificationGranted || !hasPermissions(avPermissions, arguments.contains(-100)))
    }

    fun openNotificationSettings() {
        try {
            val intent = Intent()
            // This opens the settings for one notification channel of this app, named by the
            // package and channel-id extras; if that fails, the app details page opens.
            intent.action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", applicationContext.packageName)
            intent.putExtra(
                "android.provider.extra.CHANNEL_ID",
                "com.google.firebase.messaging.default_notification_channel_id"
            )
            applicationContext.startActivity(intent)
        } catch (e2: Exception) {
            e2.printStackTrace()
            this.openAppSettings()
        }
    }

    fun configureChannel(flutterEngine: FlutterEngine, context: MainActivity) {
        this.applicationContext = context
        // The channel name must match the one the Dart side uses; each call replaces any handler
        // set before on this name.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.evnolin.helloboss/permission").setMethodCallHandler { methodCall, result ->
            onMethodCall(methodCall, result)
        }
    }
}
