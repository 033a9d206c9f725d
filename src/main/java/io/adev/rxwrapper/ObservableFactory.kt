/*
 * Defines a factory producing an Observable from optional criteria, which default to null.
 */
package io.adev.rxwrapper

import io.reactivex.Observable

interface ObservableFactory<T, in C> {
    fun create(criteria: C? = null): Observable<T>
}
