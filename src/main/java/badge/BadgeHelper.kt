/*
 * Shows a count on the launcher icon by handing it straight to ShortcutBadger.
 */
package badge

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

object BadgeHelper {
    /**
     * Puts count on the launcher icon, where the launcher supports badges.
     */
    fun setBadgeNumber(context: Context, count: Int) {
        ShortcutBadger.applyCount(context, count)
    }
}
