/*
 * Pairs an error code with its text for failed-response handlers.
 */
package ru.syneren.data.source.cloud.call.extract

data class FailureMessage(val code: Int, val message: String)
