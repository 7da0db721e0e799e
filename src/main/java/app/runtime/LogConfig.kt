/*
 * Holds one mutable, process-wide log level, which defaults to NONE.
 */
package app.runtime

object LogConfig {
    enum class LogLevel(private val level: Int) { NONE(0), WARN(1), THROW(2), ASSERT(3) }
    var logLevel = LogLevel.NONE
}
