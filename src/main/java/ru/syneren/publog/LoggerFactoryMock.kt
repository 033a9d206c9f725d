/*
 * Returns an empty map from createLogInfo, so this object pairs no names with any log-collector
 * factory.
 */
package ru.syneren.publog

import io.adev.log_base.fabric.AbsLoggerFabric
import io.adev.log_base.fabric.LogCollectorFabric

object LoggerFactoryMock: AbsLoggerFabric() {
    override fun createLogInfo(): Map<String, LogCollectorFabric> {
        return mapOf()
    }
}
