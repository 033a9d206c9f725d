/*
 * Exception with a text message only; extractResult's default failure handler throws it.
 */
package ru.syneren.data.source.cloud.exceptions

class RequestFailedException(message: String): Exception(message)
