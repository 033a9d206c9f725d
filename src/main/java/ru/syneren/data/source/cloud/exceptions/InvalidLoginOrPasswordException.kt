/*
 * Exception with no message or cause; only its type identifies it.
 */
package ru.syneren.data.source.cloud.exceptions

class InvalidLoginOrPasswordException: Exception()
