/*
 * Provides a no-op collector that discards every message and throwable.
 */
package io.adev.log_base

object StubLogCollector : LogCollector {
    override fun i(message: String) {}

    override fun e(message: String) {}

    override fun e(e: Throwable) {}
}
