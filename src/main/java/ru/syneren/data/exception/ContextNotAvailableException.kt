/*
 * An exception type with no message or cause that adds nothing to Exception.
 */
package ru.syneren.data.exception

class ContextNotAvailableException : Exception()
