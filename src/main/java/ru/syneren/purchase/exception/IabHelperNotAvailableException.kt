package ru.syneren.purchase.exception

/**
 * отсутствие initHelper
 */
class IabHelperNotAvailableException : Exception()
