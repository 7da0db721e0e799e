// Stand-in for Flutter's engine, which no registry here serves: it runs no Dart code and only
// holds the executor whose messenger plays the Dart side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * The context is ignored here, unlike in Flutter.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
