package ru.syneren.purchase.rx.iab_helper_get

/**
 * A value that may be absent (null).
 */
class Optional<out T>(val value: T?) {
    /**
     * False only when value is null.
     */
    val isPresent: Boolean
        get() = value != null
}
