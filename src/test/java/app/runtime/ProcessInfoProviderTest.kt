/*
 * Robolectric tests for ProcessInfoProvider: its builders must pass values straight into
 * ProcessDetails, and its process queries must read the ActivityManager list that the shadow is
 * fed.
 */
package app.runtime

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProcessInfoProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every fake process gets importance 100, which then shows up in the results.
     */
    private fun running(name: String, pid: Int, uid: Int) =
        RunningAppProcessInfo(name, pid, null).apply { this.uid = uid; importance = 100 }

    @Test
    fun processInfoHoldsTheValuesPassed() {
        assertEquals(ProcessDetails("p", 3, 200, false), ProcessInfoProvider.createProcessInfo("p", 3, 200))
        // When left out, pid and importance default to 0 and the default flag to false.
        assertEquals(ProcessDetails("q", 0, 0, false), ProcessInfoProvider.buildProcessInfo("q"))
        assertEquals(ProcessDetails("q", 1, 2, true), ProcessInfoProvider.buildProcessInfo("q", 1, 2, true))
    }

    @Test
    fun runningProcessesAreThisUidsOnlyAndTheCurrentOneFallsBack() {
        val uid = app.applicationInfo.uid
        val manager = app.getSystemService(ActivityManager::class.java)
        // The list mixes the app's own process, a null, another uid and a helper: only same-uid
        // entries survive, in order, and only the one named like the app is marked default.
        shadowOf(manager).setProcesses(listOf(
            running(app.applicationInfo.processName, Process.myPid(), uid), null,
            running("other", 9, uid + 1), running("helper", 8, uid)))
        assertEquals(listOf(ProcessDetails(app.applicationInfo.processName, Process.myPid(), 100, true), ProcessDetails("helper", 8, 100, false)),
            ProcessInfoProvider.getRunningProcesses(app))
        assertEquals(Process.myPid(), ProcessInfoProvider.getCurrentProcess(app).pid)

        shadowOf(manager).setProcesses(listOf(running("helper", 8, uid)))
        // Once its pid is missing from the list, the current process falls back to Process values
        // with importance 0.
        assertEquals(ProcessDetails(Process.myProcessName(), Process.myPid(), 0, false), ProcessInfoProvider.getCurrentProcess(app))
    }
}
