/*
 * A class with a private constructor whose name UuidManagerKt uses as its logger tag.
 */
package ru.syneren.data.service

internal class UuidManager private constructor()
