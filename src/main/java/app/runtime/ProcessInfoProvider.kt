package app.runtime

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import bc.f0_2.e_2.d_2.a_2.c_2

object ProcessInfoProvider {

    fun createProcessInfo(processName: String, pid: Int, importance: Int): c_2 {
        return buildProcessInfo(processName, pid, importance)
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isCurrentApp: Boolean = false
    ): c_2 {
        return c_2.a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(isCurrentApp)
            .a()
    }

    /**
     * Returns the running app processes that belong to the current UID.
     */
    fun getRunningProcesses(context: Context): List<c_2> {
        val uid = context.applicationInfo.uid
        val currentPackage = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Null entries and other uids are dropped; a missing ActivityManager or null list gives an
        // empty result.
        val runningProcesses = activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == uid }

        return runningProcesses.map { process ->
            c_2.a()
                .e(process.processName)
                .d(process.pid)
                .c(process.importance)
                .b(process.processName == currentPackage)
                .a()
        }
    }

    fun getCurrentProcess(context: Context): c_2 {
        val pid = Process.myPid()
        // With no running entry matched, falls back to an entry built from the resolved name and
        // this pid, importance left at 0.
        return getRunningProcesses(context)
            .firstOrNull { it.c() == pid }
            ?: buildProcessInfo(resolveProcessName(), pid)
    }

    private fun resolveProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            // Below API 28 the name is the empty string.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName().orEmpty()
            else -> ""
        }
    }
}
