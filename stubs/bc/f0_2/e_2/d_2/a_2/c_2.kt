// Stand-in for Firebase Crashlytics' process-details value, which no registry here serves, under
// the name that ProcessInfoProvider imports: a builder that keeps the values it is given.
package bc.f0_2.e_2.d_2.a_2

data class c_2(val processName: String, val pid: Int, val importance: Int, val isDefaultProcess: Boolean) {
    /** The pid. */
    fun c() = pid

    class Builder {
        private var processName = ""
        private var pid = 0
        private var importance = 0
        private var isDefaultProcess = false

        fun e(processName: String) = apply { this.processName = processName }
        fun d(pid: Int) = apply { this.pid = pid }
        fun c(importance: Int) = apply { this.importance = importance }
        fun b(isDefaultProcess: Boolean) = apply { this.isDefaultProcess = isDefaultProcess }
        fun a() = c_2(processName, pid, importance, isDefaultProcess)
    }

    companion object {
        fun a() = Builder()
    }
}
