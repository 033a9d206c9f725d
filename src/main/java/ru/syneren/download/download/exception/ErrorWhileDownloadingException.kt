/*
 * Declares an argument-less exception type that signals a failed download.
 */
package ru.syneren.download.download.exception

class ErrorWhileDownloadingException : Exception()
