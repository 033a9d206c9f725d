/*
 * Defines the logging contract: info messages, error messages, and thrown exceptions.
 */
package io.adev.log_base

interface LogCollector {

    fun i(message: String)
    fun e(message: String)
    fun e(e: Throwable)
}
