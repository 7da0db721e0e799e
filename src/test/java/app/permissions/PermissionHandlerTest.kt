/*
 * Robolectric tests that call the permission channel as Dart would, via callFromDart, and check
 * the reply or the activity that gets started. Each test first shapes granted or declared
 * permissions, notification state or which intents resolve, through Robolectric shadows. Together
 * they pin down what counts as denied and the order in which settings screens are tried.
 */
package app.permissions

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.evnolin.helloboss.MainActivity
import com.evnolin.helloboss.dart
import com.evnolin.helloboss.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHandlerTest {
    /**
     * Must match the channel name MainActivity registers; MainActivityTest checks the full set of
     * names.
     */
    private val channel = "com.evnolin.helloboss/permission"
    private val activity: MainActivity = launch().get()
    private val camera = PermissionKeys.cameraKey()
    private val notifications = PermissionKeys.notificationsKey()
    private val details = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.packageName, null))

    private fun isDenied(keys: List<Int>?) = activity.dart.callFromDart(channel, "checkPermissionsIsDenied", keys).value

    private fun grantAllRequested() = shadowOf(activity.application).grantPermissions(*activity.packageManager
        .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

    private fun requestOnly(vararg permissions: String) {
        // Rewrites the package's declared permissions so the handler sees only these as requested.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf(*permissions)
    }

    /** Calls method from the Dart side and gives the activity that it started; it must send no reply. */
    private fun started(method: String): Intent {
        // Taking the intent off Robolectric's record of started activities means a later call does
        // not see it again.
        assertNull(activity.dart.callFromDart(channel, method).kind)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun checkPermissionsIsDeniedIsFalseWhenEachListedIsGranted() {
        grantAllRequested()
        val all = with(PermissionKeys) { listOf(audioKey(), cameraKey(), storageKey(), locationKey(), notificationsKey()) }
        assertEquals(false, isDenied(all))
        // An empty list has nothing that could be denied, so it also reports false.
        assertEquals(false, isDenied(listOf()))
    }

    @Test
    fun checkPermissionsIsDeniedIsTrueWhenNotificationsAreOff() {
        grantAllRequested()
        // Turning notifications off makes only the notifications key denied; the camera grant is
        // untouched.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(true, isDenied(listOf(notifications)))
        assertEquals(false, isDenied(listOf(camera)))
    }

    @Test
    fun checkPermissionsIsDeniedIsTrueForAPermissionNotGrantedOrNotRequestedOrWithoutRationaleWhenAsked() {
        assertEquals(true, isDenied(listOf(camera)))
        grantAllRequested()
        // After granting, only the two media permissions stay declared: the storage key passes on
        // them alone, while camera, no longer requested, counts as denied.
        requestOnly(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        assertEquals(false, isDenied(listOf(PermissionKeys.storageKey())))
        assertEquals(true, isDenied(listOf(camera)))
        // The unknown key -100 leaves the answer as camera alone gives it.
        assertEquals(true, isDenied(listOf(camera, -100)))
        // With a rationale pending for camera, the same list reports false, even though camera is
        // still left out of the declared permissions.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        assertEquals(false, isDenied(listOf(camera, -100)))
    }

    @Test
    fun checkPermissionsIsDeniedWithoutArgumentsSendsNoReply() {
        // With no key list the handler sends no reply, not even an error.
        assertNull(activity.dart.callFromDart(channel, "checkPermissionsIsDenied").kind)
    }

    @Test
    fun openPermissionSettingStartsTheMiuiEditor() {
        // Without checkActivities every start succeeds, so the first choice, APP_PERM_EDITOR with
        // the package extra, is the one started.
        val intent = started("openPermissionSetting")
        assertEquals("miui.intent.action.APP_PERM_EDITOR", intent.action)
        assertEquals(ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"), intent.component)
        assertEquals(activity.packageName, intent.getStringExtra("extra_pkgname"))
    }

    @Test
    fun openNotifySettingStartsTheChannelSettings() {
        val intent = started("openNotifySetting")
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.action)
        assertEquals(activity.packageName, intent.getStringExtra("android.provider.extra.APP_PACKAGE"))
        assertEquals("com.google.firebase.messaging.default_notification_channel_id",
            intent.getStringExtra("android.provider.extra.CHANNEL_ID"))
    }

    @Test
    fun settingsFallBackInOrderWhereStartingFails() {
        // From here a start throws unless some activity resolves the intent, which forces the
        // handler down its fallbacks.
        shadowOf(activity.application).checkActivities(true)
        val packages = shadowOf(activity.packageManager)
        val found = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "settings.Screen" } }
        packages.addResolveInfoForIntent(details, found)
        // With only app details resolvable, both methods end there, their last fallback.
        assertEquals(details.data, started("openNotifySetting").data)
        assertEquals(details.data, started("openPermissionSetting").data)

        val huawei = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
        packages.addActivityIfNotPresent(huawei)
        // The huawei component, once present, wins over app details.
        assertEquals(huawei, started("openPermissionSetting").component)

        val meizu = Intent("com.meizu.safe.security.SHOW_APPSEC").addCategory(Intent.CATEGORY_DEFAULT)
        packages.addResolveInfoForIntent(meizu, found)
        // Adding the meizu intent makes it win even though huawei is still present, giving the
        // order APP_PERM_EDITOR, meizu, huawei, then app details.
        val started = started("openPermissionSetting")
        assertEquals(meizu.action, started.action)
        assertEquals(activity.packageName, started.getStringExtra("packageName"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", activity.dart.callFromDart(channel, "other").kind)
    }
}
