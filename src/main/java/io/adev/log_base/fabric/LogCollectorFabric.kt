/*
 * Defines a factory that builds a log collector for a given tag.
 */
package io.adev.log_base.fabric

import io.adev.log_base.LogCollector

interface LogCollectorFabric {

    fun create(tag: String): LogCollector
}
