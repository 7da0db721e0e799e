// Stand-in for Flutter's MethodChannel, which no registry here serves: calls go through the
// stand-in BinaryMessenger instead of the engine.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    /**
     * Records the call only; nothing is encoded or delivered.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sent.add(Triple(name, method, arguments))
    }
}
