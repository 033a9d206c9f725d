/*
 * Builds log collectors that write to Android's logcat under a fixed tag; each created collector
 * keeps its tag and forwards info and error calls to the matching log levels.
 */
package io.adev.consolelog

import android.util.Log
import io.adev.log_base.LogCollector
import io.adev.log_base.fabric.LogCollectorFabric

object ConsoleLoggerFabric : LogCollectorFabric {

    override fun create(tag: String): LogCollector = ConsoleLogCollector(tag)

    private class ConsoleLogCollector(private val tag: String) : LogCollector {

        override fun i(message: String) {
            Log.i(tag, message)
        }

        override fun e(message: String) {
            Log.e(tag, message)
        }

        override fun e(e: Throwable) {
            // A throwable is written at error level as its full stack trace text.
            Log.e(tag, Log.getStackTraceString(e))
        }
    }
}
