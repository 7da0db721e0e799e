// Stand-in for Firebase Crashlytics' report model, which no registry here serves: only the
// process-details value that ProcessInfoProvider builds, with a builder that keeps the values it is given.
package com.google.firebase.crashlytics.internal.model

class CrashlyticsReport {
    class Session {
        class Event {
            class Application {
                data class ProcessDetails(val processName: String, val pid: Int, val importance: Int, val isDefaultProcess: Boolean) {
                    class Builder {
                        private var processName = ""
                        private var pid = 0
                        private var importance = 0
                        private var isDefaultProcess = false

                        fun setProcessName(processName: String) = apply { this.processName = processName }
                        fun setPid(pid: Int) = apply { this.pid = pid }
                        fun setImportance(importance: Int) = apply { this.importance = importance }
                        fun setDefaultProcess(isDefaultProcess: Boolean) = apply { this.isDefaultProcess = isDefaultProcess }
                        /**
                         * Builds from defaults without checking, unlike the real AutoValue
                         * builder, which throws IllegalStateException when a property is unset.
                         */
                        fun build() = ProcessDetails(processName, pid, importance, isDefaultProcess)
                    }

                    companion object {
                        fun builder() = Builder()
                    }
                }
            }
        }
    }
}
