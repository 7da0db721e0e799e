/*
 * Builds Crashlytics ProcessDetails records that describe this app's processes.
 * getRunningProcesses asks the ActivityManager for running processes, keeps those with the app's
 * UID, and marks a process as default when its name equals the application's process name.
 * getCurrentProcess looks up Process.myPid() in that list. If the pid is not found, it builds a
 * record from a process name that depends on the API level, with importance 0 and default false.
 */
package app.runtime

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

object ProcessInfoProvider {

    /**
     * This always reports the process as not default, because isCurrentApp keeps its false
     * default.
     */
    fun createProcessInfo(processName: String, pid: Int, importance: Int): ProcessDetails {
        return buildProcessInfo(processName, pid, importance)
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isCurrentApp: Boolean = false
    ): ProcessDetails {
        return ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isCurrentApp)
            .build()
    }

    /**
     * Returns the running app processes that belong to the current UID.
     */
    fun getRunningProcesses(context: Context): List<ProcessDetails> {
        val uid = context.applicationInfo.uid
        // This is the application's default process name, and the map below compares each running
        // process name to it.
        val currentPackage = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list gives an empty result, which makes
        // getCurrentProcess use its fallback.
        val runningProcesses = activityManager?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == uid }

        return runningProcesses.map { process ->
            ProcessDetails.builder()
                .setProcessName(process.processName)
                .setPid(process.pid)
                .setImportance(process.importance)
                .setDefaultProcess(process.processName == currentPackage)
                .build()
        }
    }

    fun getCurrentProcess(context: Context): ProcessDetails {
        val pid = Process.myPid()
        return getRunningProcesses(context)
            .firstOrNull { it.pid == pid }
            ?: buildProcessInfo(resolveProcessName(), pid)
    }

    private fun resolveProcessName(): String {
        return when {
            // API 33 and above read the name from Process; API 28 to 32 read it from Application,
            // with null turned into an empty string.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName().orEmpty()
            else -> ""
        }
    }
}
