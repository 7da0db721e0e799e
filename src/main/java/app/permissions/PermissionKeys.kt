/*
 * Fixed integer permission keys that Dart callers pass in lists, one getter per permission.
 */
package app.permissions

/**
 * The Dart side's names for permissions: the values of the permission_handler plugin's Permission.
 */
object PermissionKeys {
    fun cameraKey() = 1
    fun locationKey() = 3
    fun audioKey() = 7
    fun storageKey() = 15
    fun notificationsKey() = 17
}
