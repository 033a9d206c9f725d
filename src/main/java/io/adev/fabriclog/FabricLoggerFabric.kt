/*
 * Builds log collectors that send messages to the Fabric SDK logger under the tag they were
 * created with. All collectors share one logger, fetched from Fabric.getLogger() when the
 * companion object is first initialized. Each call is wrapped so that any Exception thrown by the
 * logger is caught and dropped and never reaches the caller.
 */
package io.adev.fabriclog

import io.adev.log_base.LogCollector
import io.adev.log_base.fabric.LogCollectorFabric
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Logger

object FabricLoggerFabric : LogCollectorFabric {

    override fun create(tag: String) = FabricLogCollector(tag)

    class FabricLogCollector(val TAG: String) : LogCollector {

        companion object {
            private val LOGGER: Logger = Fabric.getLogger()
        }

        override fun i(message: String) {
            try {
                LOGGER.i(TAG, message)
            } catch (e: Exception) {
                // fabric exceptions
            }
        }

        override fun e(message: String) {
            try {
                LOGGER.e(TAG, message)
            } catch (e: Exception) {
                // fabric exceptions
            }
        }

        override fun e(e: Throwable) {
            try {
                // The throwable is passed with an empty message string, so the logged text comes
                // from the exception itself.
                LOGGER.e(TAG, "", e)
            } catch (e1: Exception) {
                // fabric exceptions
            }
        }
    }
}
