// Stand-in for Flutter's BinaryMessenger, which no registry here serves. It plays the Dart side:
// callFromDart hands a call to the handler set for a channel and gives back the handler's reply;
// each invokeMethod that the app sends is kept in sent.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Channel name, method and arguments of each call that the app sent, in order. */
    val sent = ArrayList<Triple<String, String, Any?>>()

    /**
     * A channel without a handler throws NoSuchElementException here; in Flutter the call gets an
     * empty reply instead.
     */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Reply =
        Reply().also { handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), it) }

    /** The handler's reply: kind stays null until it answers. */
    class Reply : MethodChannel.Result {
        var kind: String? = null
        var value: Any? = null

        override fun success(result: Any?) {
            kind = "success"
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            kind = "error"
            value = listOf(errorCode, errorMessage, errorDetails)
        }

        override fun notImplemented() {
            kind = "notImplemented"
        }
    }
}
