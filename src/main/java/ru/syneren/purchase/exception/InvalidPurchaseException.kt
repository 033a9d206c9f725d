package ru.syneren.purchase.exception

/**
 * покупка не соответствует требованиям
 */
class InvalidPurchaseException : Exception()
