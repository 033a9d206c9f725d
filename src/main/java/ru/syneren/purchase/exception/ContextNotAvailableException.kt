package ru.syneren.purchase.exception

/**
 * Требуется активность или аппликуха
 */
class ContextNotAvailableException : Exception()
