/*
 * Looks up log collectors by name in a map that subclasses supply, and falls back to a no-op
 * collector for any unknown name.
 */
package io.adev.log_base.fabric

import io.adev.log_base.LogCollector
import io.adev.log_base.StubLogCollector

abstract class AbsLoggerFabric {

    protected abstract fun createLogInfo(): Map<String, LogCollectorFabric>

    /**
     * Built lazily on first access, and each factory receives its map key as the tag.
     */
    val logCollectors: Map<String, LogCollector> by lazy {
        createLogInfo().mapValues {
            it.value.create(it.key)
        }
    }

    fun create(simpleName: String): LogCollector {
        return logCollectors[simpleName] ?: StubLogCollector
    }

    private inline fun <reified T : Any> create(): LogCollector {
        val key = T::class.java.simpleName
        return create(key)
    }
}
